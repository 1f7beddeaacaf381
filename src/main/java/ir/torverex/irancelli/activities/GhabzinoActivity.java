/*
 * Shows a remote bill-inquiry web page in a WebView and closes the screen with result code -10
 * when loading fails or stalls. onCreate builds the start URL from an optional "subMenu" extra and
 * a token from AppSettings. It wires a chrome client that drives the progress bar and a view
 * client that tracks page starts, finishes and errors, then loads the page and starts a background
 * watchdog thread. The callbacks and the watchdog share the loading flag, timeoutCounter and
 * currentUrl: each page start or progress event resets the counter to 15, and the watchdog
 * decrements it once a second while loading is true. onDestroy interrupts the watchdog so it
 * stops.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.ui.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class GhabzinoActivity extends BaseActivity {

    private WebView webView;
    private TextView addressBar;
    private View addressSeparator;
    private ProgressBar progressBar;
    private String url;
    /**
     * Most recent URL a page started loading; it is sent with the timeout analytics event.
     */
    private String currentUrl;
    /**
     * Remaining watchdog ticks, written by UI-thread callbacks and read by the watchdog thread,
     * which is why it is atomic.
     */
    private AtomicInteger timeoutCounter;
    /**
     * True from a page start until progress reaches 100, the page finishes or an error arrives;
     * the watchdog counts down only while it is true.
     */
    private boolean loading;
    private Thread loadThread;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_webview);
        url = "https://irancelli.ghabzino.com/";
        // A "subMenu" extra of "khalafi" selects the traffic inquiry path; any other value, or no
        // extra, keeps the root page.
        if (getIntent().getStringExtra("subMenu") != null) {
            if (getIntent().getStringExtra("subMenu").equals("khalafi")) {
                url = "https://irancelli.ghabzino.com/inquiry/traffic/";
            }
        } else {
            url = "https://irancelli.ghabzino.com/";
        }
        // The token is appended straight after the trailing slash of whichever path was chosen.
        url = url + AppSettings.getGhabzinoToken();
        addressBar = findViewById(R.id.address_bar_txtv);
        // The address bar starts hidden and is shown only when a page from another host starts
        // loading (see onPageStarted).
        addressBar.setVisibility(View.GONE);
        addressSeparator = findViewById(R.id.address_bar_separator);
        addressSeparator.setVisibility(View.GONE);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress event counts as activity, so the watchdog countdown starts again
                // from 15.
                timeoutCounter.set(15);
                // Reaching 100 clears loading here as well, so the watchdog stops counting even
                // before onPageFinished runs.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                } else if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading = true;
                timeoutCounter.set(15);
                currentUrl = url;
                Uri uri = Uri.parse(url);
                // If the URL has no host, getHost returns null, equalsIgnoreCase(null) is false,
                // and the URL is shown in the address bar.
                if (!"irancelli.ghabzino.com".equalsIgnoreCase(uri.getHost())) {
                    addressBar.setText(url);
                    addressBar.setVisibility(View.VISIBLE);
                    addressSeparator.setVisibility(View.VISIBLE);
                } else {
                    addressBar.setVisibility(View.GONE);
                    addressSeparator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error ends the screen: code, description and URL are logged to
                // Analytics, the caller gets result code -10, and the activity finishes.
                loading = false;
                Analytics.Params p = new Analytics.Params()
                        .putLong(Analytics.EventParam.Err_Code, errorCode)
                        .putString(Analytics.EventParam.Err_Desc, description)
                        .putString(Analytics.EventParam.Err_FailingUrl, failingUrl);
                Analytics.logEventWithParams(Analytics.Event.Ghabzino_WebView_Err, p);
                setResult(-10);
                finish();
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.addJavascriptInterface(new AndroidBridge(), "Android");
        // loading and the counter are set before loadUrl because the callbacks it triggers
        // dereference timeoutCounter and the watchdog reads loading as soon as it starts.
        loading = true;
        timeoutCounter = new AtomicInteger(15);
        webView.loadUrl(url);
        loadThread = new Thread(this::runWatchdog);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            // Interrupting either ends the watchdog loop at its next check or wakes it from sleep
            // into its return path.
            loadThread.interrupt();
        }
    }

    /**
     * Finishes the activity with an error once loading has made no progress for about 15 seconds.
     */
    private void runWatchdog() {
        while (!Thread.currentThread().isInterrupted()) {
            if (loading) {
                // getAndDecrement returns the value before decrementing, so starting from 15 the
                // checks see 15, 14, …, 0, and the timeout fires on the 16th check, after 15
                // one-second sleeps with no reset.
                if (timeoutCounter.getAndDecrement() == 0) {
                    Analytics.Params p = new Analytics.Params()
                            .putLong(Analytics.EventParam.Err_Code, 1000L)
                            .putString(Analytics.EventParam.Err_Desc, "Custom Timeout")
                            .putString(Analytics.EventParam.Err_FailingUrl, currentUrl);
                    Analytics.logEventWithParams(Analytics.Event.Ghabzino_WebView_Err, p);
                    // The timeout is logged with error code 1000 and ends with the same result
                    // code -10 as the WebView error path.
                    setResult(-10);
                    finish();
                    return;
                }
            }
            try {
                Thread.sleep(1_000L);
            } catch (InterruptedException e) {
                /* we're stopped, probably onDestroy has been called and we should end */
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history and falls back to default handling
        // only when there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private static class AndroidBridge {
        @JavascriptInterface
        public boolean showSelectAsListBox() {
            // Always tells the page not to switch select fields to list-box mode.
            return false;
        }
    }
}
