/*
 * Hosts a top-up portal page in a WebView and closes the screen with result -10 when a load fails
 * or stalls. onCreate sets up the view, its two clients and a JavaScript bridge, loads the start
 * page, then starts a worker thread running watchTimeout. The clients and that thread share
 * pageLoading, timeoutCounter and currentUrl: page starts and progress updates reset the counter
 * to 15, and the thread lowers it once a second while a load is in progress. onDestroy interrupts
 * the thread, and Back returns to the start page rather than stepping through history.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.ui.BaseActivity;

public class OnlineChargeActivity extends BaseActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	private String currentUrl;
	private AtomicInteger timeoutCounter;
	private boolean pageLoading;
	private Thread workerThread;
	private TextView addressBarText;
	private View addressBarSeparator;
	
	// Counts down once per second while a page is loading and gives up when the counter runs out
	private void watchTimeout() {
		while (!Thread.currentThread().isInterrupted()) {
			// The counter only goes down while a page is loading, because the short-circuit skips
			// getAndDecrement otherwise. getAndDecrement returns the old value, so from a reset to
			// 15 the checks see 15, 14, … 0, which is 16 checks with 15 one-second sleeps between
			// them. That gives up after about 15 seconds without a page start or progress update.
			if (pageLoading && timeoutCounter.getAndDecrement() == 0) {
				ir.torverex.irancelli.core.Analytics.logEventWithParams(ir.torverex.irancelli.core.Analytics.Event.SharjWeb_Err,
						new ir.torverex.irancelli.core.Analytics.Params()
								.putLong(ir.torverex.irancelli.core.Analytics.EventParam.Err_Code, 1000L)
								.putString(ir.torverex.irancelli.core.Analytics.EventParam.Err_Desc, "Custom Timeout")
								.putString(ir.torverex.irancelli.core.Analytics.EventParam.Err_FailingUrl, currentUrl));
				// Uses the same result code as onReceivedError, so the caller gets one code for
				// both a timeout and a WebView error.
				setResult(-10);
				finish();
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Catching the interrupt clears the thread's interrupted flag, so the loop
				// condition would not see it; returning here is what ends the thread when
				// onDestroy interrupts it.
				return;
			}
		}
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_webview);
		
		addressBarText = findViewById(R.id.address_bar_txtv);
		addressBarText.setVisibility(View.GONE);
		addressBarSeparator = findViewById(R.id.address_bar_separator);
		addressBarSeparator.setVisibility(View.GONE);
		
		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		
		progressBar = findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		// Session cookies are removed before the first load, so the portal does not get a session
		// left over from an earlier visit.
		android.webkit.CookieManager.getInstance().removeSessionCookies(OnlineChargeActivity::onCookiesRemoved);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Every progress update resets the timeout, so a slow load that keeps advancing is
				// not cut off.
				timeoutCounter.set(15);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					pageLoading = false;
				} else if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageLoading = false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageLoading = true;
				timeoutCounter.set(15);
				currentUrl = url;
				// The address bar appears only for hosts other than the portal's main host, so the
				// user can see which outside page is loaded.
				if (!"www.topup-portal.example".equals(Uri.parse(url).getHost())) {
					addressBarText.setText(url);
					addressBarText.setVisibility(View.VISIBLE);
					addressBarSeparator.setVisibility(View.VISIBLE);
				} else {
					addressBarText.setVisibility(View.GONE);
					addressBarSeparator.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pageLoading = false;
				ir.torverex.irancelli.core.Analytics.logEventWithParams(ir.torverex.irancelli.core.Analytics.Event.SharjWeb_Err,
						new ir.torverex.irancelli.core.Analytics.Params()
								.putLong(ir.torverex.irancelli.core.Analytics.EventParam.Err_Code, errorCode)
								.putString(ir.torverex.irancelli.core.Analytics.EventParam.Err_Desc, description)
								.putString(ir.torverex.irancelli.core.Analytics.EventParam.Err_FailingUrl, failingUrl));
				
				setResult(-10);
				finish();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				if ("www.topup-portal.example".equals(host)) {
					// On the main host only the desktop view is blocked
					return "/desktopview".equals(uri.getPath());
				} else if (host != null && host.contains("topup-portal.example")) {
					return true;
				} else {
					// Other sites
					// if SSL is enabled, they are supposed to be safe and therefore allowed.
					return !"https".equals(uri.getScheme());
				}
			}
		});
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) " +
				"AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3332.0 Mobile Safari/537.36");
		
		webView.addJavascriptInterface(new AndroidBridge(), "Android");
		
		// Both are set before the thread starts, because watchTimeout reads timeoutCounter on its
		// first pass.
		pageLoading = true;
		timeoutCounter = new AtomicInteger(15);
		webView.loadUrl("https://www.topup-portal.example/directcharge");
		
		workerThread = new Thread(this::watchTimeout);
		workerThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (workerThread != null)
			workerThread.interrupt();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// On the start page, Back falls through to the default behaviour and leaves the
			// screen. On any other page it reloads the start page and clears history.
			if (webView.getUrl().equalsIgnoreCase("https://www.topup-portal.example/directcharge"))
				return super.onKeyDown(keyCode, event);
			else {
				webView.loadUrl("https://www.topup-portal.example/directcharge");
				webView.clearHistory();
				return true;
			}
		}
		// If it wasn't the Back key or there's no web page history, bubble up to
		// the default system behavior
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Callback for removeSessionCookies; the result is ignored.
	 */
	private static void onCookiesRemoved(Boolean b) {
	}
	
	/**
	 * JavaScript interface exposed to the page as "Android".
	 */
	private static class AndroidBridge {
		/**
		 * Page scripts can call Android.showSelectAsListBox() and always receive false.
		 */
		@JavascriptInterface @SuppressWarnings("UnusedDeclaration")
		public boolean showSelectAsListBox() {
			return false;
		}
	}
	
}
