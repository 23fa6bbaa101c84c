/*
 * Abstract Robolectric base for app tests. Before each test it starts a Backend, gives the device
 * an ANDROID_ID, starts the Firebase and Facebook init providers and grants runtime permissions;
 * after each test it tears down every launched activity and stops the Backend. Tests drive screens
 * with launch and follow, touch views with click and setText, and step the main looper with
 * waitFor or settle, because replies come from worker threads and are handled only when the looper
 * runs. joinMember, attend and call post JSON acts straight to the Backend, so tests can prepare
 * members and hearts without going through screens.
 */
package com.lanteria.gumsabba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanteria.gumsabba.util.SuperApplication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base of the app's tests: the backend stand-in on loopback, permissions granted, looper helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;
    /**
     * Every activity started through launch is kept here so stopBackend can destroy it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        // Started for each test and stopped in stopBackend.
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // a device always has an ANDROID_ID (the app's device id when the phone gives none)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // The system starts the manifest's Firebase and Facebook init providers before the app; Robolectric starts none.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        // Granted up front so screens that check these permissions go on rather than asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopBackend() {
        // Lifecycle calls on an activity that already finished can throw; catching that lets every
        // remaining controller and the Backend still be torn down.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        backend.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor advances the looper's own clock 100 ms
        // per round; the short real sleep gives worker threads time to post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked only after an idle round, so even a condition that already holds runs the
            // looper once.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending replies arrive and be handled. */
    protected void settle() {
        // Ten rounds give one second of looper time and about 300 ms of real waiting, with no
        // condition checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // when returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** The next activity the given one started, launched as the system would. */
    protected Activity follow(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the queue, unlike peekNextStartedActivity
        // in startedNext, so each started intent can be followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return launch(expected, next);
    }

    protected boolean startedNext(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && expected.getName().equals(next.getComponent().getClassName());
    }

    protected String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if no
        // view has the id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected void setText(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick runs the listener at once; effects that wait on a reply still need waitFor
        // or settle.
        v.performClick();
    }

    /** A member who finished sign-up, made through the stand-in's own join acts (not the app's screens). */
    protected Store.Member joinMember(String userid, String nickname, String sex) {
        // userid, password and device id are sent Base64-encoded, with the password "pw" plus the
        // userid; this act's reply gives the tmp_uid that the next two acts use.
        JsonObject join = call("join.php", "{\"act\":\"normal_join_s\",\"userid\":\"" + b64(userid) + "\",\"passwd\":\""
                + b64("pw" + userid) + "\",\"deviceid\":\"" + b64("dev") + "\",\"token\":\"tok-" + userid + "\",\"siteidx\":\"3\"}");
        String tmp = join.get("tmp_uid").getAsString();
        call("join.php", "{\"act\":\"member_info_join\",\"tmp_uid\":\"" + tmp + "\",\"nickname\":\"" + nickname
                + "\",\"birthday\":\"1995-05-15\",\"job\":\"회사원\",\"height\":\"170\",\"blood\":\"A\",\"sex\":\"" + sex
                + "\",\"style\":\"1,2,3\",\"addr\":\"1\",\"religion\":\"1\",\"body\":\"1\",\"drink\":\"1\",\"smoking\":\"N\",\"siteidx\":\"3\"}");
        byte[] photo = ("photo of " + userid).getBytes(StandardCharsets.UTF_8);
        // Puts the photo straight into the store under tmp_uid and photo index "0" with its MD5,
        // in place of the app's upload screen.
        backend.store().upload(true, tmp, "0", Store.md5(photo), photo);
        // join_ok replies with the member's uid, which is then looked up in the store.
        String uid = call("join.php", "{\"act\":\"join_ok\",\"tmp_uid\":\"" + tmp + "\",\"siteidx\":\"3\"}").get("uid").getAsString();
        return backend.store().member(uid);
    }

    /** Stores the member as the app does after a login (membership, uid). */
    protected void loginAs(Store.Member m) {
        SuperApplication sa = SuperApplication.getInstance();
        // Saves the same userid and passwd the member was stored with, plus the uid, so screens
        // that read them treat the test as logged in.
        sa.writeMemberShip("N", m.userid, m.passwd);
        sa.writeMemberUid(m.uid);
    }

    /** The daily attendance (main.php check_ok), the one way here a member earns hearts without paying. */
    protected void attend(Store.Member m) {
        call("main.php", "{\"act\":\"check_ok\",\"uid\":\"" + m.uid + "\",\"type\":\"attend\",\"siteidx\":\"3\"}");
    }

    /** Waits for a shown dialog other than the given one. */
    protected Dialog dialogAfter(Dialog before) {
        // Compares by identity, so passing null waits for any showing dialog.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected JsonObject call(String path, String json) {
        // Throws if the Backend reply is not a JSON object.
        return JsonParser.parseString(backend.call(path, json)).getAsJsonObject();
    }

    protected static String b64(String s) {
        // Standard Base64 with padding over the UTF-8 bytes.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    protected String lastToast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
