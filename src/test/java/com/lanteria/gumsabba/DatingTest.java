/*
 * Robolectric tests of the main screen and the dating flows reached from it: today cards,
 * attendance, likes, profile and photo charges, rating, top 10, dating history and the drawer's
 * links. Each test joins members, prepares server state through act(...) or the store, signs one
 * member in and launches a screen, then clicks views and answers dialogs found by their title or
 * message text. Heart balances are read directly from Store.Member to check what each step
 * charged, for example 10 after attendance, 5 after a profile view and 2 after unlocking a photo.
 * tap builds rows through the adapter when they are not laid out, and card and cards count only
 * TodayDatingCard items of type 0.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.lanteria.gumsabba.activity.CenterActivity;
import com.lanteria.gumsabba.activity.ChatRoomActivity;
import com.lanteria.gumsabba.activity.DatingListActivity;
import com.lanteria.gumsabba.activity.FAQActivity;
import com.lanteria.gumsabba.activity.FreeHeartActivity;
import com.lanteria.gumsabba.activity.ImageSliderActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MemberProfileActivity;
import com.lanteria.gumsabba.activity.MyAlarmActivity;
import com.lanteria.gumsabba.activity.MyPhotoActivity;
import com.lanteria.gumsabba.activity.MyProfileActivity;
import com.lanteria.gumsabba.activity.MyScoreActivity;
import com.lanteria.gumsabba.activity.NoticeEventActivity;
import com.lanteria.gumsabba.activity.ReportActivity;
import com.lanteria.gumsabba.activity.SettingActivity;
import com.lanteria.gumsabba.activity.StoreActivity;
import com.lanteria.gumsabba.activity.WebADActivity;
import com.lanteria.gumsabba.util.Flip3dAnimation;
import com.lanteria.gumsabba.util.TodayDatingCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Store;

/** The main screen, its tabs and the dating screens reached from them. */
public class DatingTest extends AppTest {

    @Test
    public void mainShowsMemberHeartBannerOverlayAndDrawerScreens() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        attend(me);
        attend(her);
        // her likes me first, without paying, so the main screen has received news to show through
        // the alarm badge checked below.
        act(her, "dating.php", "\"act\":\"like_send\",\"receive_useridx\":\"" + me.uid + "\",\"heart_check\":\"N\"");
        byte[] photo = "new photo".getBytes(StandardCharsets.UTF_8);
        // me's new photo goes through the store before login; the test then expects the review
        // overlay to appear.
        backend.store().upload(false, me.uid, "0", Store.md5(photo), photo);
        // A banner pointing at the terms page makes the main screen start WebADActivity with that
        // URL as KEY_URL.
        backend.store().content.add("banners", JsonParser.parseString(
                "[{\"url\":\"http://127.0.0.1:18080/page/terms\",\"mv_type\":\"0\",\"next_layer\":\"0\"}]"));
        loginAs(me);
        MainActivity main = launch(MainActivity.class);
        waitFor("banner", () -> startedNext(main, WebADActivity.class));
        assertEquals("http://127.0.0.1:18080/page/terms", shadowOf(main).getNextStartedActivity().getStringExtra(WebADActivity.KEY_URL));
        waitFor("drawer info", () -> text(main, R.id.txtNickname).equals("민수"));
        assertEquals(me.age() + "세, 남자", text(main, R.id.txtProfileDesc));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgAlarmNew).getVisibility());
        // The 10 hearts are the attendance given before login.
        waitFor("heart", () -> text(main, R.id.txtHeart).equals("10"));

        waitFor("review overlay", () -> main.findViewById(R.id.layoutProfileWaiting).getVisibility() == View.VISIBLE);
        // Pressing the recheck button must hide the overlay and show the pager container.
        click(main, R.id.btnWaitingRequest);
        waitFor("list after recheck", () -> main.findViewById(R.id.container).getVisibility() == View.VISIBLE);

        int[] ids = {R.id.menuPhoto, R.id.menuProfile, R.id.layoutMenuScore, R.id.layoutMenuAlarm, R.id.layoutMenuStore,
                R.id.layoutMenuFreeStore, R.id.layoutMenuSetting, R.id.layoutMenuEvent, R.id.layoutMenuFaq,
                R.id.layoutMenuOpinion, R.id.imgMyList, R.id.imgMyChat};
        Class<?>[] screens = {MyPhotoActivity.class, MyProfileActivity.class, MyScoreActivity.class, MyAlarmActivity.class,
                StoreActivity.class, FreeHeartActivity.class, SettingActivity.class, NoticeEventActivity.class,
                FAQActivity.class, CenterActivity.class, DatingListActivity.class, ChatRoomActivity.class};
        // Activities started during launch are cleared so each click's activity is the next one in
        // the queue.
        shadowOf(main).clearNextStartedActivities();
        // ids and screens are parallel arrays: the click on ids[i] must start screens[i].
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void todayCardsAttendanceAndCardOpen() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        joinMember("sora", "소라", "F");
        loginAs(me);
        MainActivity main = launch(MainActivity.class);
        // The attendance dialog appears on launch; confirming it gives 10 hearts.
        answer("출석 체크", R.id.btnOk);
        waitFor("attendance hearts", () -> me.heart == 10);
        ListView list = main.findViewById(R.id.pulltoList);
        waitFor("cards", () -> card(list, "지연") >= 0 && card(list, "소라") >= 0);
        tap(list, card(list, "지연"));
        // After confirming the heart prompt the profile opens with her uid, and the balance still
        // reads 10, so this card open costs nothing.
        answer("하트 사용", R.id.btnConfirmYes);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(her.uid, next.getStringExtra(MemberProfileActivity.KEY_UID));
        assertEquals(10, me.heart);
    }

    @Test
    public void todayCountdownEndsWithTheMainScreen() {
        Store.Member me = joinMember("minsu", "민수", "M");
        joinMember("jiyeon", "지연", "F");
        loginAs(me);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.pulltoList);
        waitFor("cards", () -> card(list, "지연") >= 0);
        // The screen is paused, stopped and destroyed in that order; afterward nothing may remain
        // scheduled on the main looper, so the cards' countdown must end with the screen.
        screen.pause().stop().destroy();
        settle();
        assertEquals("nothing left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void profileLikeIsAnsweredAndMakesACouple() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        attend(me);
        act(me, "member.php", "\"act\":\"invite_friend\"");
        loginAs(me);
        MemberProfileActivity profile = launch(MemberProfileActivity.class, profileIntent(her, 1));
        waitFor("profile", () -> text(profile, R.id.txtNick).equals("지연"));
        // me views the profile with the 10 hearts from attendance.
        assertEquals(10, me.heart);
        click(profile, R.id.btnLike);
        answer("하트 사용", R.id.btnConfirmYes);
        answer("좋아요", R.id.btnOk);
        waitFor("reload", () -> text(profile, R.id.txtDescription).contains("응답을 기다리고"));
        // The like spends all 10 hearts, and the like area hides while the answer is pending.
        assertEquals(0, me.heart);
        assertEquals(View.GONE, profile.findViewById(R.id.layoutLike).getVisibility());

        loginAs(her);
        MemberProfileActivity mine = launch(MemberProfileActivity.class, profileIntent(me, 6));
        // her sees the received-like panel; accepting makes a couple, shown in the description and
        // in a dialog.
        waitFor("received like", () -> mine.findViewById(R.id.layoutReponseLike).getVisibility() == View.VISIBLE);
        click(mine, R.id.btnAccept);
        waitFor("couple", () -> text(mine, R.id.txtDescription).contains("연결 성공"));
        assertTrue(dialog("연결 성공") != null);
        click(mine, R.id.imgPhoto);
        Intent slider = shadowOf(mine).getNextStartedActivity();
        // Clicking the photo opens the slider with me's photo as its first image.
        assertEquals(me.photo(), slider.getStringArrayListExtra(ImageSliderActivity.KEY_IMAGES).get(0));
    }

    @Test
    public void profileReloadAfterPhotoPurchaseChargesOnlyThePhoto() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        byte[] photo = "second photo".getBytes(StandardCharsets.UTF_8);
        backend.store().upload(false, her.uid, "0", Store.md5(photo), photo);
        attend(me);
        loginAs(me);
        MemberProfileActivity profile = launch(MemberProfileActivity.class, profileIntent(her, 1));
        // Viewing the profile costs 5 hearts (10 to 5) and the second photo starts locked;
        // unlocking costs 3 more, and the reload after purchase must not charge the profile again,
        // leaving 2.
        waitFor("locked photo", () -> "Y".equals(profile.findViewById(R.id.imgPhoto2).getTag(R.string.image_lock)));
        assertEquals(5, me.heart);
        click(profile, R.id.imgPhoto2);
        answer("하트 사용", R.id.btnConfirmYes);
        waitFor("unlocked after reload", () -> "N".equals(profile.findViewById(R.id.imgPhoto2).getTag(R.string.image_lock)));
        settle();
        assertEquals(2, me.heart);
    }

    @Test
    public void profileOpenWithTooFewHeartsIsRefused() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        loginAs(me);
        MemberProfileActivity profile = launch(MemberProfileActivity.class, profileIntent(her, 1));
        // With no hearts the shortage dialog appears; confirming it opens StoreActivity, the
        // nickname stays empty and the balance stays 0.
        answer("하트 부족", R.id.btnConfirmYes);
        assertEquals("", text(profile, R.id.txtNick));
        assertTrue(startedNext(profile, StoreActivity.class));
        assertEquals(0, me.heart);
    }

    @Test
    public void reportFromProfile() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        loginAs(me);
        MemberProfileActivity profile = launch(MemberProfileActivity.class, profileIntent(her, 7));
        waitFor("profile", () -> text(profile, R.id.txtNick).equals("지연"));
        click(profile, R.id.btnReport);
        Activity report = follow(profile, ReportActivity.class);
        click(report, R.id.layoutDirect);
        // After choosing direct input the report button stays disabled until text is entered.
        assertTrue(!report.findViewById(R.id.btnReport).isEnabled());
        setText(report, R.id.edtReport, "불쾌한 말을 했습니다");
        click(report, R.id.btnReport);
        answer("신고하겠습니까?", R.id.btnConfirmYes);
        waitFor("report sent", report::isFinishing);
        assertEquals("신고가 접수되었습니다.", lastToast());
    }

    @Test
    public void ratingTabRatesOneMemberThenShowsTheNext() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        joinMember("sora", "소라", "F");
        loginAs(me);
        MainActivity main = launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        waitFor("member to rate", () -> text(main, R.id.txtUserDesc1).startsWith("지연("));
        click(main, R.id.imgRating5);
        waitFor("result", () -> text(main, R.id.txtResultValue).equals("5"));
        assertTrue(text(main, R.id.txtResultDesc).contains("5.0점"));
        // After the five-point tap, index 4 of her score counts holds one rating.
        assertEquals(1, backend.store().dating.scores(her.uid)[4]);
        waitFor("next member", () -> text(main, R.id.txtUserDesc1).startsWith("소라("));
    }

    @Test
    public void chooseTop10AddsMatchesToToday() {
        Store.Member me = joinMember("minsu", "민수", "M");
        String[] names = {"지연", "소라", "하나", "유리", "다은"};
        for (int i = 0; i < names.length; i++) {
            joinMember("w" + i, names[i], "F");
        }
        attend(me);
        loginAs(me);
        MainActivity main = launch(MainActivity.class);
        // With five women joined, today shows four cards before the top 10 purchase and five after
        // it.
        waitFor("today cards", () -> cards(main) == 4);
        ViewPager pager = main.findViewById(R.id.container);
        // Page 3 holds the top 10 button; after the purchase the pager returns to page 0.
        pager.setCurrentItem(3);
        settle();
        click(main, R.id.imgTop10);
        answer("하트 사용", R.id.btnConfirmYes);
        waitFor("added", () -> dialog("매력 TOP 10") != null);
        waitFor("back on today", () -> pager.getCurrentItem() == 0 && cards(main) == 5);
        assertEquals(0, me.heart);
    }

    @Test
    public void datingHistoryOpensHighScoreCardFlipsMineAndDeletesVisitor() {
        Store.Member me = joinMember("minsu", "민수", "M");
        Store.Member her = joinMember("jiyeon", "지연", "F");
        Store.Member sora = joinMember("sora", "소라", "F");
        attend(her);
        act(her, "dating.php", "\"act\":\"like_send\",\"receive_useridx\":\"" + me.uid + "\",\"heart_check\":\"N\"");
        // sora rates me 5 and me rates her 4, filling both high-score grids; her then views me's
        // profile and becomes a visitor.
        act(sora, "first.php", "\"act\":\"first_action\",\"receive_useridx\":\"" + me.uid + "\",\"group\":\"1\",\"score\":5");
        act(me, "first.php", "\"act\":\"first_action\",\"receive_useridx\":\"" + her.uid + "\",\"group\":\"1\",\"score\":4");
        act(her, "member.php", "\"act\":\"profile\",\"receive_useridx\":\"" + me.uid + "\",\"heart_check\":\"N\",\"pre_layer\":7");
        attend(me);
        loginAs(me);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.imgMyList);
        Activity history = follow(main, DatingListActivity.class);
        ListView likedMe = history.findViewById(R.id.listLikeMe);
        GridView highMe = history.findViewById(R.id.gridViewMe);
        GridView highYou = history.findViewById(R.id.gridViewYou);
        GridView visitors = history.findViewById(R.id.gridViewVisitor);
        // Waits until one liked-me row and one visitor are listed.
        waitFor("lists", () -> likedMe.getAdapter().getCount() == 1 && visitors.getAdapter().getCount() == 1);
        assertEquals("지연", ((TodayDatingCard) likedMe.getAdapter().getItem(0)).getNickName());

        TodayDatingCard rater = (TodayDatingCard) highMe.getAdapter().getItem(0);
        // Cards of members who rated me start closed; opening costs 5 hearts (10 to 5), and a
        // second tap then opens the rater's profile.
        assertTrue(!rater.isOpen());
        tap(highMe, 0);
        answer("하트 사용", R.id.btnConfirmYes);
        waitFor("card opened", rater::isOpen);
        assertEquals(5, me.heart);
        tap(highMe, 0);
        assertEquals(sora.uid, shadowOf(history).getNextStartedActivity().getStringExtra(MemberProfileActivity.KEY_UID));

        View mine = tap(highYou, 0);
        // My own ratings flip open with a Flip3dAnimation and charge nothing.
        assertTrue(mine.getAnimation() instanceof Flip3dAnimation);
        assertTrue(((TodayDatingCard) highYou.getAdapter().getItem(0)).isOpen());

        // The first txtDelete click enters delete mode; once a visitor is selected the label reads
        // the delete text and a second click asks for confirmation.
        click(history, R.id.txtDelete);
        tap(visitors, 0);
        assertEquals("삭제", text(history, R.id.txtDelete));
        click(history, R.id.txtDelete);
        answer("삭제하시겠습니까?", R.id.btnConfirmYes);
        waitFor("visitor deleted", () -> history.findViewById(R.id.txtNoVisitor).getVisibility() == View.VISIBLE);
        // The balance is still 5, so flipping my cards and deleting a visitor cost nothing.
        assertEquals(5, me.heart);
    }

    // ---------------------------------------------------------------- helpers

    private Intent profileIntent(Store.Member m, int pre) {
        // Only the uid and the pre value vary; KEY_QUESTION 0 and an empty KEY_DATATYPE are fixed.
        Intent i = new Intent(app, MemberProfileActivity.class);
        i.putExtra(MemberProfileActivity.KEY_UID, m.uid);
        i.putExtra(MemberProfileActivity.KEY_PRE, pre);
        i.putExtra(MemberProfileActivity.KEY_QUESTION, 0);
        i.putExtra(MemberProfileActivity.KEY_DATATYPE, "");
        return i;
    }

    /** Taps a row of a list or grid as a finger would; returns the row's view. */
    private static View tap(AbsListView list, int pos) {
        // The laid-out child is used when present, otherwise the adapter builds one; pos is passed
        // as both position and id.
        View v = list.getChildAt(pos) != null ? list.getChildAt(pos) : list.getAdapter().getView(pos, null, list);
        list.performItemClick(v, pos, pos);
        return v;
    }

    private static int cards(Activity main) {
        ListView list = main.findViewById(R.id.pulltoList);
        int n = 0;
        // A screen without pulltoList counts 0 instead of failing.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            n += ((TodayDatingCard) list.getAdapter().getItem(i)).getCardType() == 0 ? 1 : 0;
        }
        return n;
    }

    private void act(Store.Member m, String path, String fields) {
        // fields is spliced in before uid and siteidx 3, so callers pass comma-separated JSON
        // members without braces.
        call(path, "{" + fields + ",\"uid\":\"" + m.uid + "\",\"siteidx\":\"3\"}");
    }

    /** The showing notice dialog whose title or message is this text, else null. */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.txtTitle);
            TextView message = d.findViewById(R.id.txtMessage);
            // Only dialogs still showing that have a txtTitle view count; the message view is read
            // whenever the title does not match.
            if (d.isShowing() && title != null && (text.equals(title.getText().toString()) || text.equals(message.getText().toString()))) {
                return d;
            }
        }
        return null;
    }

    /** Waits for the dialog and presses one of its buttons. */
    private void answer(String text, int button) {
        waitFor(text, () -> dialog(text) != null);
        // The dialog is looked up again after the wait and the button is clicked by id.
        dialog(text).findViewById(button).performClick();
    }

    /** Position of the today card of the member with this nickname, -1 if none. */
    private static int card(ListView list, String nickname) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TodayDatingCard c = (TodayDatingCard) list.getAdapter().getItem(i);
            // Only type-0 cards are matched; other card types in the list are skipped.
            if (c.getCardType() == 0 && nickname.equals(c.getNickName())) {
                return i;
            }
        }
        return -1;
    }
}
