/*
 * First login step: the typed phone number is normalized and checked with SimOperators, held back
 * if an OTP was sent to it less than a minute ago, then posted on an io thread via sendOtpRequest.
 * A 201 reply records the send time and starts LoginActivity for a result; when that returns code
 * 2, the handler registered in onCreate passes the code up and finishes this screen as well.
 * sendOtpRequest is public and static so LoginActivity reuses it for resends.
 */
package ir.torverex.irancelli.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.device.SessionToken;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.util.Pair;
import ir.torverex.irancelli.ui.UiUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;
import ir.torverex.irancelli.net.HttpRequest;
import ir.torverex.irancelli.neterror.ApiException;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginReqCodeActivity extends TimedCallbackActivity {
	/**
	 * Time of the last successful OTP send per normalized phone number, in wall-clock
	 * milliseconds, held only in memory for this activity instance.
	 */
	private final HashMap<String, Long> lastRequestTimes = new HashMap<>();
	private final SimpleFormTheme accentColor = SimpleFormTheme.Orange;
	private ViewGroup rootLayout;
	private EditText phoneInput;
	private Button confirmButton;
	private ProgressBar progressBar;

	/**
	 * Deferred Single emitting (HTTP status, user error code) from OtpCallback; the request is
	 * built on an io thread and the caller chooses the observing thread.
	 */
	public static Single<Pair<Integer, Integer>> sendOtpRequest(Context context, String phoneNumber) {
		return Single.<Pair<Integer, Integer>>create(emitter -> requestOtp(context, phoneNumber, emitter))
				.subscribeOn(Schedulers.io());
	}

	/**
	 * Any exception thrown while building the request goes to the emitter, so subscribers see it
	 * as an error.
	 */
	private static void requestOtp(Context context, String phoneNo, SingleEmitter<Pair<Integer, Integer>> emitter) {
		try {
			HttpRequest.post("https://api.service.example/irc-v0/device/otpreq")
					.header("Accept", "application/json")
					.header("ptoken", "PTOKEN_PLACEHOLDER")
					.header("gtoken", SessionToken.getToken())
					.header("device-id", AppUtil.getAndroidId(context))
					.jsonBody(new JSONObject().put("mobileNo", phoneNo))
					.build().execute().enqueue(new OtpCallback(emitter));
		} catch (Exception exception) {
			emitter.onError(exception);
		}
	}

	private void onOtpSent(String phoneNumber, Pair<Integer, Integer> params) {
		progressBar.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);
		if (params.first == 201) {
			// The time is recorded only on a 201, so a refused or failed request does not start
			// the one-minute wait.
			lastRequestTimes.put(phoneNumber, System.currentTimeMillis());
			// Forwards the LoginRequiredAction extra this screen was started with and uses its own
			// startActivityForResult, so the result comes back here.
			LoginActivity.launch(
					this,
					phoneNumber,
					getIntent().getStringExtra("LoginRequiredAction"),
					this::startActivityForResult
			);
			Analytics.logEventWithParams(Analytics.Event.Login_OtpSmsReqResult,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "Success"));
		} else if (params.first == 270) {
			UiUtils.showSnackbar(rootLayout, "شماره وارد شده نامعتبر است.", accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			Analytics.logEventWithParams(Analytics.Event.Login_OtpSmsReqResult,
					new Analytics.Params().putString(Analytics.EventParam.Login_Result, "UserErr_" + params.second));
		}
	}

	private void onOtpError(Throwable cause) {
		progressBar.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);
		// Same split as LoginActivity: 429 for the request limit, other non-zero ApiException
		// statuses logged as Err_ plus the code, anything else reported through NetUtil.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_otp_req);
		rootLayout = findViewById(R.id.root_layout);
		phoneInput = findViewById(R.id.phone_etxt);
		progressBar = findViewById(R.id.loading_prog_bar);
		confirmButton = findViewById(R.id.confirm_btn);
		progressBar.getIndeterminateDrawable().setColorFilter(accentColor.getAccentColor(),
				PorterDuff.Mode.SRC_IN);
		progressBar.setVisibility(View.GONE);
		// Registers LoginActivity's ResultRequest so a result for its request code runs
		// handleActivityResult on this activity.
		resultHandler.register(LoginActivity.createResultHandler());
	}

	public void onClick_Continue(View view) {
		// The normalized string, not the raw text, is what gets validated, throttled and sent, so
		// lastRequestTimes is keyed by it; a null message means the number passed.
		String phone = SimOperators.digitsOnly(SimOperators.toLocalFormat(phoneInput.getText().toString()));
		String errorMessage = SimOperators.validateForOperator(phone, SimOperators.Operator.IRAN_MOBILE);
		if (errorMessage != null) {
			UiUtils.showSnackbar(rootLayout, errorMessage, accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			return;
		}
		if (!NetUtil.isNetworkConnected(this)) {
			UiUtils.showSnackbar(rootLayout, "ابتدا به اینترنت متصل شوید.", accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			return;
		} else if (lastRequestTimes.containsKey(phone)
				&& Math.abs(System.currentTimeMillis() - lastRequestTimes.get(phone)) < DateUtils.MINUTE_IN_MILLIS) {
			// Math.abs keeps the wait bounded if the clock moves backwards. Example: 42,300 ms
			// after the last send, 60,000 − 42,300 = 17,700 ms gives 17 seconds; with 58,000 ms
			// elapsed the 2 seconds left are shown as 5 because of Math.max.
			long remainingSeconds = (DateUtils.MINUTE_IN_MILLIS - Math.abs(System.currentTimeMillis()
					- lastRequestTimes.get(phone))) / 1000;
			UiUtils.showSnackbar(rootLayout, "لطفا " + Math.max(5, remainingSeconds)
							+ " ثانیه دیگر صبر نمایید. سپس تلاش نمایید.", accentColor.getAccentColor(),
					BaseTransientBottomBar.LENGTH_LONG);
			return;
		}
		// INVISIBLE keeps the button's space in the layout while hidden; both callbacks set it
		// back to VISIBLE.
		confirmButton.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		sendOtpRequest(this, phone)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((params) -> onOtpSent(phone, params), this::onOtpError);
	}
}
