/*
 * Robolectric tests for the drawer's personal screens, each started from MainActivity as member
 * "mina" and checked against that member's store record `me`. They cover unlocking and renaming
 * the nickname with hearts, adding a photo through the picker and cropper, the rating summary, and
 * deleting a like notification. Each test sets up other members or server calls first, then drives
 * views with click/press. It then polls with waitFor until the screen or the store reflects the
 * reply, because replies arrive asynchronously.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.canhub.cropper.CropImageActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MyAlarmActivity;
import com.lanteria.gumsabba.activity.MyPhotoActivity;
import com.lanteria.gumsabba.activity.MyProfileActivity;
import com.lanteria.gumsabba.activity.MyScoreActivity;
import com.lanteria.gumsabba.item.AlarmItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Store;

/** My profile, photos, charm score and notifications, opened from the drawer. */
public class MyPagesTest extends MainScreenTest {

    @Test
    public void lockedNicknameIsUnlockedWithHeartsThenChanged() {
        MainActivity main = main("mina", "미나", "F");
        // Hearts are bought first so the nickname unlock can be paid; the dialog quotes 20 hearts
        // and the final check expects 20 to remain.
        buy(me, "heart_40");
        MyProfileActivity profile = drawer(main, R.id.menuProfile, MyProfileActivity.class);
        waitFor("my profile", () -> text(profile, R.id.edtNickName).equals("미나"));
        click(profile, R.id.edtNickName);
        waitFor("unlock price", () -> dialogText().contains("하트 20개"));
        press(R.id.btnConfirmYes);
        // The key_lock tag turns "N" only once the unlock reply is applied; waiting here makes the
        // next click open the input dialog instead of the price dialog again.
        waitFor("unlocked", () -> "N".equals(profile.findViewById(R.id.edtNickName).getTag(R.string.key_lock)));
        click(profile, R.id.edtNickName);
        ((TextView) dialog().findViewById(R.id.edtInput)).setText("미나리");
        press(R.id.btnConfirmYes);
        // Success is read from the store's member record, not from the field, so it proves the
        // server saved the new nickname.
        waitFor("saved", () -> me.get("nickname").equals("미나리"));
        assertEquals(20, me.heart);
    }

    @Test
    public void newPhotoIsUploadedAndShownUnderReview() throws Exception {
        MainActivity main = main("mina", "미나", "F");
        MyPhotoActivity photo = drawer(main, R.id.menuPhoto, MyPhotoActivity.class);
        // Waiting for slot 1's image_flag tag means the photo list reply has been applied before
        // slot 2 is touched.
        waitFor("photos", () -> "F".equals(photo.findViewById(R.id.imgPhoto1).getTag(R.string.image_flag)));
        click(photo, R.id.imgPhoto2);
        // Item 0 of the chooser starts the picker for a result; the test takes that intent from
        // the shadow rather than running a gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(photo);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File png = new File(app.getCacheDir(), "pick.png");
        // A blank 40x40 RGB PNG in the cache dir serves as the picked file.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // Returning RESULT_OK with the file's Uri makes MyPhotoActivity start the crop screen
        // next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        // The crop activity is only created; its result code and intent are relayed back unchanged
        // as the crop result.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor("second photo", () -> "Y".equals(photo.findViewById(R.id.imgPhoto2).getTag(R.string.image_eval)));
        // Two photos: the one already in slot 1 plus the upload.
        assertEquals(2, me.photos.size());
    }

    @Test
    public void scoreShowsTheRatingsOthersGave() {
        Store.Member a = joinMember("aa", "에이", "M");
        Store.Member b = joinMember("bb", "비", "M");
        MainActivity main = main("mina", "미나", "F");
        // Two raters give 5 and 4, so the average is (5 + 4) / 2 = 4.5, and the star-5 and star-4
        // bars each hold one vote.
        rate(a, 5);
        rate(b, 4);
        MyScoreActivity score = drawer(main, R.id.layoutMenuScore, MyScoreActivity.class);
        waitFor("score", () -> text(score, R.id.txtEstimateValue).contains("4.5"));
        assertEquals(1, ((ProgressBar) score.findViewById(R.id.progressBarStar5)).getProgress());
        assertEquals(1, ((ProgressBar) score.findViewById(R.id.progressBarStar4)).getProgress());
        // The total bar holds the sum of the scores, 5 + 4 = 9, not the number of raters.
        assertEquals(9, ((ProgressBar) score.findViewById(R.id.progressBarTotal)).getProgress());
    }

    @Test
    public void likeNotificationIsListedThenDeleted() {
        Store.Member a = joinMember("aa", "에이", "M");
        MainActivity main = main("mina", "미나", "F");
        // The sender attends first so it has the hearts of one attendance for the like, which is
        // sent straight to dating.php rather than through a screen.
        attend(a);
        call("dating.php", "{\"act\":\"like_send\",\"uid\":\"" + a.uid + "\",\"receive_useridx\":\"" + me.uid
                + "\",\"heart_check\":\"N\",\"siteidx\":\"3\"}");
        MyAlarmActivity alarms = drawer(main, R.id.layoutMenuAlarm, MyAlarmActivity.class);
        ListView list = alarms.findViewById(android.R.id.list);
        waitFor("alarm row", () -> list.getAdapter().getCount() == 1);
        assertEquals("에이님이 좋아요를 보냈습니다.", ((AlarmItem) list.getAdapter().getItem(0)).getMessage());
        // The first delete click comes before any row is checked; only after check-all does the
        // second delete lead to the confirm dialog.
        click(alarms, R.id.txtDelete);
        click(alarms, R.id.imgCheckAll);
        click(alarms, R.id.txtDelete);
        press(R.id.btnConfirmYes);
        waitFor("deleted", () -> list.getAdapter().getCount() == 0);
        // The store's alarm list is checked too, so the deletion reached the server and not only
        // the adapter.
        assertTrue(me.alarms.isEmpty());
    }

    /**
     * Posts a first_action rating from `from` to me; the score goes into the JSON as a bare
     * number, not a quoted string.
     */
    private void rate(Store.Member from, int score) {
        call("first.php", "{\"act\":\"first_action\",\"uid\":\"" + from.uid + "\",\"receive_useridx\":\"" + me.uid
                + "\",\"score\":" + score + ",\"siteidx\":\"3\"}");
    }
}
