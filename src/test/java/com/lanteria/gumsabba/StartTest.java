/*
 * Tests where LogoActivity routes the app at start. With no saved member it reaches
 * MemberMainActivity, whose intro pager holds every intro image in the store. When the server's
 * version code is raised, an update notice appears and no screen is started. A saved member
 * reaches MainActivity.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.lanteria.gumsabba.activity.LogoActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MemberMainActivity;
import com.lanteria.gumsabba.adapter.IntroPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start from the launcher. */
public class StartTest extends AppTest {

    @Test
    public void newInstallReachesLandingWithIntroImages() {
        LogoActivity logo = launch(LogoActivity.class);
        waitFor("routing", () -> startedNext(logo, MemberMainActivity.class));
        MemberMainActivity main = (MemberMainActivity) follow(logo, MemberMainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        IntroPagerAdapter adapter = (IntroPagerAdapter) pager.getAdapter();
        // The pager is filled once the intro reply arrives, so the test waits for a non-empty
        // adapter before comparing counts.
        waitFor("intro", () -> adapter.getSize() > 0);
        assertEquals(backend.store().content.getAsJsonArray("intro").size(), adapter.getSize());
    }

    @Test
    public void newerServerVersionShowsUpdateNotice() {
        // Raising the server's ver_code to "2" makes the launcher show the update notice.
        backend.store().content.getAsJsonObject("app").addProperty("ver_code", "2");
        LogoActivity logo = launch(LogoActivity.class);
        waitFor("update notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(logo.getString(R.string.app_update),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        // While the notice is showing, the launcher has started no other screen.
        assertTrue(shadowOf(logo).peekNextStartedActivity() == null);
    }

    @Test
    public void savedMemberLogsInAndReachesMain() {
        loginAs(joinMember("mina", "미나", "F"));
        LogoActivity logo = launch(LogoActivity.class);
        waitFor("routing to main", () -> startedNext(logo, MainActivity.class));
    }
}
