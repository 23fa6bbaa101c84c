/*
 * Drives the heart screens from a logged-in member's main screen, which MainScreenTest's main()
 * opens and which sets `me`, the backend member whose heart count the tests read. The store test
 * shows that tapping a pack leaves the balance at zero, and that the count reaches 40 only once a
 * purchase reaches onPurchaseResult. It then checks that the history link opens a web page under
 * the backend's page path. The invite test registers a browser for https links, shares the invite
 * offer and waits for the five-heart reward.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.billingclient.api.Purchase;
import com.lanteria.gumsabba.activity.FreeHeartActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.StoreActivity;
import com.lanteria.gumsabba.activity.WebActivity;

import org.junit.Test;

import backend.Backend;


/** Buying hearts in the store (Play Billing answers unpaid here) and free hearts by invites. */
public class HeartsTest extends MainScreenTest {

    @Test
    public void packTapStaysUnpaidUntilAPurchaseCompletes() throws Exception {
        MainActivity main = main("mina", "미나", "F");
        StoreActivity store = drawer(main, R.id.layoutMenuStore, StoreActivity.class);
        assertEquals("0", text(store, R.id.txtHeart));
        // Billing answers unpaid here, so after the tap and settle() the member must still hold 0
        // hearts.
        click(store, R.id.layoutHeart40);
        settle();
        assertEquals(0, me.heart);
        // Hands over a completed purchase for product heart_40 with purchaseState 0 and result
        // code 0, which is the step that credits the pack.
        store.onPurchaseResult(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.lanteria.gumsabba\",\"productId\":\"heart_40\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok-1\",\"acknowledged\":false}", "sig"), 0);
        waitFor("hearts", () -> text(store, R.id.txtHeart).equals("40"));
        assertEquals(40, me.heart);
        click(store, R.id.txtHeartHistory);
        waitFor("history", () -> startedNext(store, WebActivity.class));
        WebActivity web = open(store, WebActivity.class);
        assertEquals("하트사용내역", text(web, R.id.txtTitle));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Backend.BASE + "page/"));
    }

    @Test
    public void inviteSharesTheKakaoLinkAndEarnsHearts() {
        // Adds an activity that accepts https VIEW intents to the package manager before the main
        // screen starts, so that an https link has a handler.
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
        MainActivity main = main("mina", "미나", "F");
        FreeHeartActivity free = drawer(main, R.id.layoutMenuFreeStore, FreeHeartActivity.class);
        ListView list = free.findViewById(R.id.listView);
        // The list fills in from the backend, so the test waits for both offers before it clicks
        // position 1, the invite row.
        waitFor("offers", () -> list.getAdapter().getCount() == 2);
        settle();
        list.performItemClick(null, 1, 0);
        Intent share = shadowOf(free).getNextStartedActivity();
        Uri uri = share.getData();
        // The shared link must carry the backend's invite install_url as its web_url query
        // parameter.
        assertEquals(backend.store().content.getAsJsonObject("invite").get("install_url").getAsString(), uri.getQueryParameter("web_url"));
        waitFor("reward", () -> dialogText().contains("하트 5개"));
        assertEquals(5, me.heart);
    }
}
