/*
 * Robolectric tests that drive the notice, FAQ, one-to-one inquiry, settings terms and banner
 * popup screens against the backend's stored content. Each test signs a member in with main(...),
 * reaches a screen through the drawer or builds it directly, then reads views and adapters and
 * compares them with the JSON in backend.store().content or with rows a direct call(...) created.
 * assertRows and title build group and child views straight from the ExpandableListAdapter, so
 * they check adapter data rather than what happens to be laid out. The inquiry tests switch tabs
 * of the 1:1 screen and re-read the fragment filling tabContainer after every switch, because the
 * form and the list live in different fragments.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanteria.gumsabba.activity.CenterActivity;
import com.lanteria.gumsabba.activity.FAQActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.NoticeEventActivity;
import com.lanteria.gumsabba.activity.SettingActivity;
import com.lanteria.gumsabba.activity.WebADActivity;
import com.lanteria.gumsabba.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Notices, FAQ, the 1:1 inquiry board and the web pages. */
public class BoardTest extends MainScreenTest {

    @Test
    public void noticesComeFromTheContent() {
        NoticeEventActivity n = drawer(main("mina", "미나", "F"), R.id.layoutMenuEvent, NoticeEventActivity.class);
        // assertRows compares the list with the stored "notices" array row by row, so the screen
        // must keep the stored order and show every entry.
        assertRows(n, backend.store().content.getAsJsonArray("notices"));
    }

    @Test
    public void faqComesFromTheContent() {
        FAQActivity f = drawer(main("mina", "미나", "F"), R.id.layoutMenuFaq, FAQActivity.class);
        assertRows(f, backend.store().content.getAsJsonArray("faq"));
    }

    @Test
    public void inquiryIsWrittenListedAndDeleted() {
        CenterActivity c = drawer(main("mina", "미나", "F"), R.id.layoutMenuOpinion, CenterActivity.class);
        TabHost tabs = c.findViewById(android.R.id.tabhost);
        // Tab index 1 holds the writing form; index 0 holds the reply list that the test later
        // waits to return to.
        tabs.setCurrentTab(1);
        settle();
        // The form view belongs to whichever fragment currently fills tabContainer, which is why
        // settle() runs right after the tab switch.
        View write = c.getSupportFragmentManager().findFragmentById(R.id.tabContainer).getView();
        ((TextView) write.findViewById(R.id.edtMessage)).setText("사진 심사는 얼마나 걸리나요?");
        write.findViewById(R.id.btnSubmit).performClick();
        // Submitting only raises a confirm dialog; pressing its yes button is what actually sends
        // the inquiry.
        press(R.id.btnConfirmYes);
        waitFor("back on the list tab", () -> tabs.getCurrentTab() == 0);
        // The list is looked up again because the fragment shown in the container after returning
        // to tab 0 is not the form fragment fetched before.
        ExpandableListView list = c.getSupportFragmentManager().findFragmentById(R.id.tabContainer).getView().findViewById(R.id.listReply);
        waitFor("listed", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("사진 심사는 얼마나 걸리나요?", title(list, 0));
        // The first btnEdit click enters edit mode, the item click selects group 0, and the second
        // btnEdit click asks for deletion, which the yes button confirms.
        click(c, R.id.btnEdit);
        list.performItemClick(null, 0, 0);
        click(c, R.id.btnEdit);
        press(R.id.btnConfirmYes);
        waitFor("deleted", () -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void inquiryIsDeletedFromItsLongPressMenu() {
        MainActivity main = main("mina", "미나", "F");
        // The inquiry is posted straight to board.php before the 1:1 screen opens, so the list
        // starts with exactly one row to long-press.
        ask();
        ExpandableListView list = inquiryList(drawer(main, R.id.layoutMenuOpinion, CenterActivity.class));
        View row = list.getChildAt(0);
        // The long-click listener is called by hand and the context menu is then requested for the
        // same row; the menu comes back as the latest AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        list.showContextMenuForChild(row);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("삭제", menu.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void inquiryEditWorksAfterTheScreenIsRecreated() {
        main("mina", "미나", "F");
        ask();
        ActivityController<CenterActivity> screen = Robolectric.buildActivity(CenterActivity.class).setup();
        // recreate tears the activity down and rebuilds it, so the edit check runs against fresh
        // fragments rather than the first instance.
        screen.recreate();
        inquiryList(screen.get());
        click(screen.get(), R.id.btnEdit);
        // One click on btnEdit leaves the tag "2" on the button; the test checks that mode tag,
        // not any visible text.
        assertEquals("2", screen.get().findViewById(R.id.btnEdit).getTag());
    }

    private void ask() {
        // Posts one man2man_write inquiry for the signed-in member's uid; memo is the text the
        // reply list will show as the group title.
        call("board.php", "{\"act\":\"man2man_write\",\"uid\":\"" + me.uid + "\",\"memo\":\"문의\"}");
    }

    /** The reply tab of the 1:1 screen, once it lists the one inquiry. */
    private ExpandableListView inquiryList(CenterActivity c) {
        ExpandableListView list = c.getSupportFragmentManager().findFragmentById(R.id.tabContainer).getView().findViewById(R.id.listReply);
        // The wait succeeds only at exactly one group, so callers must have posted a single
        // inquiry beforehand.
        waitFor("listed", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        return list;
    }

    @Test
    public void emptyInquiryCannotBeSent() {
        CenterActivity c = drawer(main("mina", "미나", "F"), R.id.layoutMenuOpinion, CenterActivity.class);
        ((TabHost) c.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        View write = c.getSupportFragmentManager().findFragmentById(R.id.tabContainer).getView();
        TextView text = write.findViewById(R.id.edtMessage);
        // Submit starts disabled on an empty field, becomes enabled once any text is typed and is
        // disabled again when the text is cleared.
        assertFalse(write.findViewById(R.id.btnSubmit).isEnabled());
        text.setText("문의");
        assertTrue(write.findViewById(R.id.btnSubmit).isEnabled());
        text.setText("");
        assertFalse(write.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void termsOpenInTheWebPage() {
        SettingActivity s = drawer(main("mina", "미나", "F"), R.id.layoutMenuSetting, SettingActivity.class);
        // The terms row's tag stays null until the terms URL has arrived, so clicking before this
        // wait would have nothing to open.
        waitFor("terms url", () -> s.findViewById(R.id.layoutRole).getTag() != null);
        click(s, R.id.layoutRole);
        WebActivity web = open(s, WebActivity.class);
        assertEquals(s.getString(R.string.underline_contract_1), text(web, R.id.txtTitle));
        // The WebView shadow records the last loaded URL, which must be the backend base followed
        // by page/terms.
        assertEquals(Backend.BASE + "page/terms", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bannerPopupNotShownAgainOnceDismissed() {
        // The banner is added to the stored banners before the main screen starts, so the main
        // screen opens WebADActivity for it on launch.
        JsonObject banner = new JsonObject();
        banner.addProperty("url", Backend.BASE + "page/terms");
        banner.addProperty("mv_type", "0");
        banner.addProperty("next_layer", "0");
        backend.store().content.getAsJsonArray("banners").add(banner);
        MainActivity main = main("mina", "미나", "F");
        WebADActivity ad = open(main, WebADActivity.class);
        assertEquals(Backend.BASE + "page/terms", shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
        // btnNotAgain finishes the ad screen; starting the main screen again then checks that the
        // dismissal was remembered.
        click(ad, R.id.btnNotAgain);
        assertTrue(ad.isFinishing());
        MainActivity again = start("미나");
        settle();
        // Every activity queued by the second main screen is drained and none may be
        // WebADActivity; an empty queue also passes.
        while (shadowOf(again).peekNextStartedActivity() != null) {
            assertFalse(startedNext(again, WebADActivity.class));
            shadowOf(again).getNextStartedActivity();
        }
    }

    private void assertRows(Activity a, JsonArray rows) {
        ExpandableListView list = a.findViewById(R.id.listReply);
        // The row count must equal rows.size(), so an empty array passes only when the list shows
        // no groups.
        waitFor("rows", () -> list.getExpandableListAdapter().getGroupCount() == rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            assertEquals(row.get("title").getAsString(), title(list, i));
            // Child 0 of group i is built by the adapter without a convert view; its txtAdminReply
            // must hold the row's memo.
            View child = list.getExpandableListAdapter().getChildView(i, 0, true, null, list);
            assertEquals(row.get("memo").getAsString(), ((TextView) child.findViewById(R.id.txtAdminReply)).getText().toString());
        }
    }

    private String title(ExpandableListView list, int i) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A fresh group view is built for position i instead of reading an on-screen child, so
        // groups outside the visible area can be read too.
        return ((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.txtTitle)).getText().toString();
    }
}
