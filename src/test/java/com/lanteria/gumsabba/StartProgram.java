package com.lanteria.gumsabba;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanteria.gumsabba.activity.LogoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): the backend stand-in plus the launcher activity under Robolectric;
 * follows the screens the app opens by itself and prints the one it reaches and what it shows.
 * The chat-picture host runs beside it, and queued pushes are handed to the app's push service.
 */
public class StartProgram extends AppTest {
    private ChatAndPush.PictureHost pictures;

    @Before
    public void startPictureHost() throws Exception {
        pictures = new ChatAndPush.PictureHost(app, backend.store());
    }

    @After
    public void stopPictureHost() throws IOException {
        pictures.close();
    }

    @Test
    public void start() {
        Activity screen = launch(LogoActivity.class);
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            for (int i = 0; i < 10 && next == null; i++) {
                settle();
                ChatAndPush.deliver(backend.store(), null);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            try {
                screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        settle();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("shows: " + texts);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
