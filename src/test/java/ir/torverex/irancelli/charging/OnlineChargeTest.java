/*
 * Opens the online charge screen from the main menu and tests its WebView. It covers the start
 * address, which links the client lets the view load, the address bar shown for outside pages, the
 * back key, and how a load error closes the screen. Each test gets a new activity built from the
 * intent the main screen started, and @After destroys it.
 */
package ir.torverex.irancelli.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.OnlineChargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnlineChargeTest {
    /**
     * The address the menu should load first; it is also where back navigation returns to.
     */
    private static final String PORTAL = "https://www.topup-portal.example/directcharge";
    private ActivityController<OnlineChargeActivity> portal;
    private WebView webView;

    @Before
    public void openFromTheChargeMenu() {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "خرید شارژ");
        AppDriver.tap(main, "شارژ آنلاین");
        // setup() runs the activity through create, start and resume, so the WebView exists before
        // the field lookup.
        portal = Robolectric.buildActivity(OnlineChargeActivity.class,
                AppDriver.nextStarted(main, OnlineChargeActivity.class)).setup();
        webView = portal.get().findViewById(R.id.webview);
    }

    @After
    public void close() {
        // stops the page watchdog
        portal.destroy();
    }

    @Test
    public void chargeMenuOpensTheTopUpPortal() {
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void portalKeepsToItsOwnPagesAndSecureSites() {
        // Returning true from shouldOverrideUrlLoading stops the view from loading that URL. Paths
        // under the start address and https pages on other hosts load in the view. Other paths on
        // the portal host, its other subdomains, and any plain http URL are not loaded.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.topup-portal.example/desktopview"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.topup-portal.example/directcharge/pay"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://ads.topup-portal.example/x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://bank.example/pay"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://bank.example/pay"));

        TextView addressBar = portal.get().findViewById(R.id.address_bar_txtv);
        // An outside page shows its address in the bar, and returning to the portal hides the bar
        // again.
        client.onPageStarted(webView, "https://bank.example/pay", null);
        assertEquals(View.VISIBLE, addressBar.getVisibility());
        assertEquals("https://bank.example/pay", addressBar.getText().toString());
        client.onPageStarted(webView, PORTAL, null);
        assertEquals(View.GONE, addressBar.getVisibility());
    }

    @Test
    public void backFromADeepPageReturnsToTheStartPage() {
        // the user followed a link from the start page
        shadowOf(webView).pushEntryToHistory(PORTAL);
        shadowOf(webView).pushEntryToHistory("https://www.topup-portal.example/directcharge/irancell");
        webView.loadUrl("https://www.topup-portal.example/directcharge/irancell");
        // The back key is consumed (true) instead of closing the screen. The view loads the start
        // page again and its history is cleared, so a later back press has nothing deeper to
        // return to.
        assertTrue(portal.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(portal.get().isFinishing());
    }

    @Test
    public void aPageThatFailsClosesThePortalWithItsErrorResult() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The screen finishes at once and reports result
        // code -10 to its caller.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", PORTAL);
        assertTrue(portal.get().isFinishing());
        assertEquals(-10, shadowOf(portal.get()).getResultCode());
    }
}
