/*
 * Second login step: the user types the five-digit code sent by SMS, which is posted with device
 * details on an io thread, and the reply comes back on the main thread to onLoginSuccess or
 * onLoginError. On success the device uuid and token are saved to AppSettings and the activity
 * finishes with result code 2, the same code handleActivityResult passes up when another screen
 * hosts this one through createResultHandler. A 60-second countdown keeps the resend button
 * disabled, and a resend reuses LoginReqCodeActivity.sendOtpRequest. While a request runs the
 * buttons are hidden and the progress bar shown, and every callback restores them first.
 */
package ir.torverex.irancelli.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.device.SessionToken;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import ir.torverex.irancelli.ui.UiUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.util.Pair;
import io.reactivex.rxjava3.schedulers.Schedulers;
import ir.torverex.irancelli.net.HttpRequest;
import ir.torverex.irancelli.neterror.ApiException;

import org.json.JSONObject;

public class LoginActivity extends TimedCallbackActivity {
	/**
	 * Request code given both to launch and to the ResultRequest built in createResultHandler, so
	 * results from this screen are routed to handleActivityResult; keeping one constant keeps the
	 * two in step.
	 */
	private static final int ACTIVITY_REQUEST_TOKEN = 3502;
	private final SimpleFormTheme accentColor = SimpleFormTheme.Orange;
	private ViewGroup rootLayout, buttonsLayout;
	private EditText tokenInput;
	private Button resendButton;
	private TextView mobileNoText;
	private ProgressBar progressBar;
	/**
	 * Kept so onDestroy can cancel the running countdown; each startResendCountdown call replaces
	 * it.
	 */
	private CountDownTimer countDownTimer;

	private String phoneNo;

	/**
	 * Starts this screen for a result through the supplied launcher, e.g. LoginReqCodeActivity
	 * passes its own startActivityForResult. The LoginRequiredAction extra rides in the intent,
	 * which onLoginSuccess hands back unchanged as the result data.
	 */
	public static void launch(Context context, String phoneNo, String loginRequiredAction, ActivityLauncher androidACL) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("phoneNo", phoneNo);
		intent.putExtra("LoginRequiredAction", loginRequiredAction);
		androidACL.startForResult(intent, ACTIVITY_REQUEST_TOKEN);
	}

	private void onLoginSuccess(Pair<String, String> params) {
		buttonsLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// params come from LoginCallback: first is the uuid field of the 201 reply, second the
		// ghabzToken field; both are stored before the result is set and the screen closes.
		AppSettings.setDevUuid(params.first);
		AppSettings.setGhabzinoToken(params.second);
		Analytics.logEventWithParams(Analytics.Event.Login_Result,
				new Analytics.Params().putString(Analytics.EventParam.Login_Result, "Success"));
		// Result code 2 tells the caller that the login completed
		setResult(2, getIntent());
		finish();
	}

	private void onLoginError(Throwable cause) {
		buttonsLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Errors are sorted by ApiException status: 401 means the code was rejected, 429 the
		// request limit, and any other non-zero status is logged as Err_ plus the code, e.g. 500
		// gives Err_500. A different throwable or a status of 0 gets the generic message and is
		// reported through NetUtil instead of an analytics event.
		if (cause instanceof ApiException && ((ApiException) cause).getStatusCode() == 401) {
			UiUtils.showSnackbar(rootLayout, "کد فعالسازی اشتباه است.", accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			Analytics.logEventWithParams(Analytics.Event.Login_Result,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "InvalidToken"));
		} else if (cause instanceof ApiException && ((ApiException) cause).getStatusCode() == 429) {
			UiUtils.showSnackbar(rootLayout, "تعداد درخواست شما از حد مجاز عبور کرده است. فردا میتوانید مجددا تلاش نمایید.",
					accentColor.getAccentColor(), BaseTransientBottomBar.LENGTH_LONG);
			Analytics.logEventWithParams(Analytics.Event.Login_Result,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "ReqLimitExceeded"));
		} else if (cause instanceof ApiException && ((ApiException) cause).getStatusCode() != 0) {
			UiUtils.showSnackbar(rootLayout, "هنگام ارسال درخواست خطایی رخ داد، لطفا ساعاتی بعد مجددا تلاش نمایید.",
					accentColor.getAccentColor(), BaseTransientBottomBar.LENGTH_LONG);
			Analytics.logEventWithParams(Analytics.Event.Login_Result, new Analytics.Params().putString(Analytics.EventParam.Login_Result,
					"Err_" + ((ApiException) cause).getStatusCode()));
		} else {
			UiUtils.showSnackbar(rootLayout, "هنگام ارسال درخواست خطایی رخ داد، لطفا مجددا تلاش نمایید.",
					accentColor.getAccentColor(), BaseTransientBottomBar.LENGTH_LONG);
			NetUtil.logActionErrorAsync(this, cause, "Login");
		}
	}

	private void onOtpRequestSuccess(Pair<Integer, Integer> params) {
		buttonsLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// The pair is (HTTP status, user error code) from OtpCallback: 201 restarts the 60-second
		// wait; 270 means the number was refused, is logged as UserErr_ plus the body code, e.g.
		// UserErr_3, and closes the screen. Any other status only restores the buttons.
		if (params.first == 201) {
			startResendCountdown();
			Analytics.logEventWithParams(Analytics.Event.Login_OtpSmsReqResult,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "Success"));
		} else if (params.first == 270) {
			UiUtils.showToast(this, "شماره موبایل وارد شده نامعتبر است.");
			Analytics.logEventWithParams(Analytics.Event.Login_OtpSmsReqResult,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "UserErr_" + params.second));
			finish();
		}
	}

	/**
	 * Same split as onLoginError without the 401 case, logged under the OTP request event.
	 */
	private void onOtpRequestError(Throwable cause) {
		buttonsLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (cause instanceof ApiException && ((ApiException) cause).getStatusCode() == 429) {
			UiUtils.showSnackbar(rootLayout, "تعداد درخواست شما از حد مجاز عبور کرده است. فردا میتوانید مجددا تلاش نمایید.",
					accentColor.getAccentColor(), BaseTransientBottomBar.LENGTH_LONG);
			Analytics.logEventWithParams(Analytics.Event.Login_OtpSmsReqResult,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "ReqLimitExceeded"));
		} else if (cause instanceof ApiException && ((ApiException) cause).getStatusCode() != 0) {
			UiUtils.showSnackbar(rootLayout, "هنگام ارسال درخواست خطایی رخ داد، لطفا ساعاتی بعد مجددا تلاش نمایید.",
					accentColor.getAccentColor(), BaseTransientBottomBar.LENGTH_LONG);
			Analytics.logEventWithParams(Analytics.Event.Login_OtpSmsReqResult,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result,
							"Err_" + ((ApiException) cause).getStatusCode()));
		} else {
			UiUtils.showSnackbar(rootLayout, "هنگام ارسال درخواست خطایی رخ داد، لطفا مجددا تلاش نمایید.",
					accentColor.getAccentColor(), BaseTransientBottomBar.LENGTH_LONG);
			NetUtil.logActionErrorAsync(this, cause, "OtpSmsReq");
		}
	}

	/**
	 * Runs on the hosting activity for results carrying ACTIVITY_REQUEST_TOKEN: a result of 2 is
	 * passed up with the returned intent and the host finishes as well, so a successful login
	 * closes it too. Any other code, such as a cancelled screen, leaves the host open.
	 */
	private static void handleActivityResult(TimedCallbackActivity activity, Integer resultCode, Intent intent) {
		if (resultCode == 2) {
			activity.setResult(2, intent);
			activity.finish();
		}
	}

	private static void requestLogin(Context context, String mobileNo, String token, SingleEmitter<Pair<String, String>> emitter) {
		// Builds and enqueues the login POST; LoginCallback later completes the emitter. Anything
		// thrown while building, such as a JSONException from put, is delivered to the subscriber
		// as an error.
		try {
			HttpRequest.post("https://api.service.example/irc-v0/device/login")
					.header("Accept", "application/json")
					.header("ptoken", "PTOKEN_PLACEHOLDER")
					.header("gtoken", SessionToken.getToken())
					.header("device-id", AppUtil.getAndroidId(context))
					.jsonBody(new JSONObject()
							.put("devId", AppUtil.getAndroidId(context))
							.put("mobNo", mobileNo)
							.put("token", token)
							.put("appV", "4.2.0c")
							.put("appVC", 420)
							.put("osV", Build.VERSION.SDK)
							.put("osVC", Build.VERSION.SDK_INT)
							.put("devBrand", Build.BRAND)
							.put("devModel", Build.MODEL)
							.put("usingDays", AppSettings.getDaysSinceFirstRun()))
					.build().execute().enqueue(new LoginCallback(emitter));
		} catch (Exception exception) {
			emitter.onError(exception);
		}
	}

	private static Single<Pair<String, String>> createLoginRequest(Context context, String token, String phoneNo) {
		// Deferred, so nothing is sent until subscription, and subscribeOn moves request building
		// onto an io thread. The argument order differs: requestLogin takes the phone number
		// before the token.
		return Single.<Pair<String, String>>create(emitter -> requestLogin(context, phoneNo, token, emitter))
				.subscribeOn(Schedulers.io());
	}

	public static ActivityResultHandler.ResultRequest createResultHandler() {
		return new ActivityResultHandler.ResultRequest(ACTIVITY_REQUEST_TOKEN, LoginActivity::handleActivityResult);
	}

	/**
	 * Setting the text to 60 first avoids an empty label before the first tick. Ticks come every
	 * 1000 ms and integer division floors, so 59,990 ms left shows 59; at the end the label
	 * returns and the button is enabled again.
	 */
	private void startResendCountdown() {
		resendButton.setEnabled(false);
		long timeLeft = 60;
		resendButton.setText(String.valueOf(timeLeft));
		countDownTimer = new CountDownTimer(timeLeft * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resendButton.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				resendButton.setText("درخواست مجدد");
				resendButton.setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneNo = getIntent().getStringExtra("phoneNo");
		tokenInput = findViewById(R.id.token_etxt);
		rootLayout = findViewById(R.id.root_layout);
		resendButton = findViewById(R.id.resend_btn);
		progressBar = findViewById(R.id.loading_prog_bar);
		buttonsLayout = findViewById(R.id.buttons_layout);
		mobileNoText = findViewById(R.id.mobile_no_txtv);
		progressBar.getIndeterminateDrawable().setColorFilter(accentColor.getAccentColor(),
				PorterDuff.Mode.SRC_IN);
		progressBar.setVisibility(View.GONE);
		mobileNoText.setText(phoneNo);
		// The countdown starts at once because LoginReqCodeActivity opens this screen only after
		// its OTP request returned 201.
		startResendCountdown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone; the null check covers a destroy before any countdown exists.
		if (countDownTimer != null) countDownTimer.cancel();
	}

	public void onClick_Confirm(View view) {
		String token = tokenInput.getText().toString();
		// Accepts exactly five ASCII digits, e.g. 01234; 1234 or 12a45 shows an error and sends
		// nothing.
		if (token.length() != 5 || !token.matches("[0-9]{5}$")) {
			UiUtils.showSnackbar(rootLayout, "کد وارد شده صحیح نمیباشد.", accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			return;
		}
		// With the buttons hidden the same code cannot be submitted again until a callback
		// restores them.
		buttonsLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		createLoginRequest(this, token, phoneNo)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onLoginSuccess, this::onLoginError);
	}

	public void onClick_Resend(View view) {
		// Connectivity is checked before anything is shown as loading; no per-number wait is
		// applied here beyond the button countdown.
		if (!NetUtil.isNetworkConnected(this)) {
			UiUtils.showSnackbar(rootLayout, "ابتدا به اینترنت متصل شوید.", accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			return;
		}
		buttonsLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		LoginReqCodeActivity.sendOtpRequest(this, phoneNo)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onOtpRequestSuccess, this::onOtpRequestError);
	}
}
