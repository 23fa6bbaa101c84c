package com.lanteria.gumsabba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lanteria.gumsabba.activity.LogoActivity;
import com.lanteria.gumsabba.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Helpers of the tests that start from a member's main screen and its drawer (my pages, store, settings, board). */
public abstract class MainScreenTest extends AppTest {
    protected Store.Member me;

    /** Joins and logs in a member, starts the app and waits until the main screen's drawer shows the member. */
    protected MainActivity main(String userid, String nickname, String sex) {
        me = joinMember(userid, nickname, sex);
        loginAs(me);
        return start(nickname);
    }

    /** Starts the app from the launcher with the saved member and opens the main screen it reaches. */
    protected MainActivity start(String nickname) {
        LogoActivity logo = launch(LogoActivity.class);
        waitFor("main screen", () -> startedNext(logo, MainActivity.class));
        MainActivity main = open(logo, MainActivity.class);
        waitFor("drawer info", () -> nickname.equals(((TextView) header(main).findViewById(R.id.txtNickname)).getText().toString()));
        return main;
    }

    protected View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
    }

    /** Taps a drawer row and launches the screen it starts. */
    protected <T extends Activity> T drawer(MainActivity main, int row, Class<T> cls) {
        header(main).findViewById(row).performClick();
        return open(main, cls);
    }

    /** Launches the next screen of that class the activity started (other starts, such as banner popups, are skipped). */
    protected <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return launch(cls, next);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** A store purchase sent to the stand-in's pay act, as StoreActivity sends it. */
    protected void buy(Store.Member m, String product) {
        String order = "GPA." + System.nanoTime();
        call("pay.php", "{\"act\":\"pay\",\"uid\":\"" + m.uid + "\",\"orderId\":\"" + order + "\",\"productId\":\"" + product
                + "\",\"purchaseTime\":\"1\",\"purchaseState\":\"0\",\"developerPayload\":\"\",\"purchaseToken\":\"tok-" + order + "\",\"siteidx\":\"3\"}");
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog (SuperNoticeDialog). */
    protected String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    protected void press(int button) {
        dialog().findViewById(button).performClick();
    }
}
