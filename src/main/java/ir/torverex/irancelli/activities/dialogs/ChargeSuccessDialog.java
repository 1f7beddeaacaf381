/*
 * A confirmation activity shown after a charge request that returns one of several result codes to
 * its caller and can capture a one-time password from SMS. onCreate reads the theme, question
 * text, USSD code and two flags from the launching intent, then themes three buttons. Unless a
 * second password is already attached or the reader is disabled, it also starts an OtpRetriever. A
 * matched code is copied to the clipboard and switches the layout into a password prompt.
 * passwordCaptured links these parts: it changes the yes result from 1 to 3 and makes the third
 * button clear the clipboard before finishing. onDestroy releases the listener and subscription.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.OtpRetriever;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.UssdHelper;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.disposable.SmsReaderSubscription;

import java.util.concurrent.TimeoutException;

public class ChargeSuccessDialog extends TimedCallbackActivity
{
    private Button errorButton, yesButton, puyaButton;
    private TextView titleView, bodyView;
    private OtpRetriever otpListener;
    private SmsReaderSubscription smsReceiver;
    private boolean chRMode;
    private boolean passwordCaptured = false;
    private boolean secondPassAttached;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_charge_success);

        // valueOf throws if the ircTheme extra is missing or is not a constant name, so every
        // caller must send one.
        SimpleFormTheme theme = SimpleFormTheme.valueOf(getIntent().getStringExtra("ircTheme"));
        chRMode = getIntent().getBooleanExtra("IsChRMode", false);
        secondPassAttached = getIntent().getBooleanExtra("SecondPassAttached", false);
        errorButton = findViewById(R.id.error_btn);
        yesButton = findViewById(R.id.yes_btn);
        puyaButton = findViewById(R.id.puya_btn);
        if (secondPassAttached)
            puyaButton.setText("خیر");
        titleView = findViewById(R.id.title_txtv);
        bodyView = findViewById(R.id.body_txt);

        bodyView.setText(getIntent().getStringExtra("QuestionText"));

        titleView.setBackgroundResource(theme.getRibbonColorRes());
        errorButton.setBackgroundResource(theme.getFloatingButtonDrawableRes());
        yesButton.setBackgroundResource(theme.getFloatingButtonDrawableRes());
        puyaButton.setBackgroundResource(theme.getFloatingButtonDrawableRes());

        String ussdCode = getIntent().getStringExtra("USSD");

        errorButton.setOnClickListener(this::onCancelClick);
        yesButton.setOnClickListener(this::onYesClick);
        // The USSD code is read once here, and each click uses that captured value.
        puyaButton.setOnClickListener(v -> onPuyaClick(ussdCode, v));

        // showPasswordPrompt runs only after handleSmsCode accepts a code.
        if (!secondPassAttached && !App.isOtpReaderDisabled())
            startOtpListener(this::showPasswordPrompt);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopOtpListener();
    }

    private void onCancelClick(View v)
    {
        // Result codes: 2 for cancel, 1 for yes, 3 for yes after a captured password, and
        // RESULT_OK from the third button.
        setResult(2);
        finish();
    }

    private void onYesClick(View v)
    {
        setResult(passwordCaptured ? 3 : 1);
        finish();
    }

    private void onPuyaClick(String ussdCode, View v)
    {
        // With a second password attached it just returns RESULT_OK. After a captured password it
        // first empties the clipboard. Otherwise it dials the code, through sendUssdCode in chR
        // mode or dialUssdAsync otherwise, and the dialog stays open.
        if (secondPassAttached)
        {
            setResult(RESULT_OK);
            finish();
        }
        else if (passwordCaptured)
        {
            clearCopiedPassword();
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            if (chRMode)
                sendUssdCode(ussdCode, R.color.Dark, null, ChargeSuccessDialog::reportPuyaSuccess, null);
            else
                UssdHelper.dialUssdAsync(this, ussdCode, R.color.Dark, null, ChargeSuccessDialog::reportPuyaSuccessAfterDialog, null);
        }
    }

    private void showPasswordPrompt()
    {
        errorButton.setVisibility(View.GONE);
        puyaButton.setText("انصراف");
        yesButton.setText("ورود رمز پویا");
        titleView.setText("ورود رمز پویا؟");
        bodyView.setText("رمز پویا دریافت و در حافظه کپی شد. لطفا کلید 'ورود رمز پویا' را بزنید و در صفحه بعد رمز پویا را جایگذاری(Paste) و ارسال نمایید.");
    }

    private void startOtpListener(Callback onCodeListener)
    {
        // Stops any earlier listener so only one retriever is active.
        if (otpListener != null)
            otpListener.stopListening();
        // Case-insensitive and dot-all; it needs a keyword, then one character that is not a
        // Persian or Latin letter, then takes the first run of 5 to 10 digits. For example, "code:
        // 123456" captures 123456.
        otpListener = new OtpRetriever(this, resultHandler, this::startActivityForResult,
                "(?is)(?:رمز|code|puya|pooya|pass|رمزپویا|پویا|کد)[^آ-یa-zA-Z].*?(\\d{5,10})");
        // Kept so stopOtpListener can dispose the subscription.
        smsReceiver = new SmsReaderSubscription(otpListener.retrieveOtp().subscribe(s -> handleSmsCode(onCodeListener, s), ChargeSuccessDialog::logOtpError));
    }

    private void handleSmsCode(Callback onCodeListener, String code)
    {
        if (code != null)
        {
            // A code starting with 1# is only logged, and no password is captured; a null code is
            // logged as the user denying the read.
            if (code.startsWith("1#"))
                Analytics.logEvent(Analytics.Event.Pay_Puya_CantFindCode);
            else
            {
                Analytics.logEvent(Analytics.Event.Pay_Puya_SMSReadSucceed);
                // The code is copied before the flag and callback, so the prompt asks the user to
                // paste what is already on the clipboard.
                AppUtil.copyToClipboard(this, code);
                passwordCaptured = true;
                onCodeListener.invoke();
            }
        }
        else
            Analytics.logEvent(Analytics.Event.Pay_Puya_SMSReadDenyByUser);
    }

    private static void logOtpError(Throwable e)
    {
        // Timeouts are ignored; only other errors are logged.
        if (!(e instanceof TimeoutException))
            Logger.logError("ChargeSuccessDialog", e, "Could not listen for Puya OTP SMS because of an error.");
    }

    public void clearCopiedPassword()
    {
        // Overwrites the clipboard with an empty string only when this dialog put a code there.
        if (passwordCaptured)
        {
            AppUtil.copyToClipboard(this, "");
            passwordCaptured = false;
        }
    }

    public void stopOtpListener()
    {
        // Both references are nulled, so repeated calls, or calls when no listener was started, do
        // nothing.
        if (otpListener != null)
        {
            otpListener.stopListening();
            otpListener = null;
        }
        if (smsReceiver != null)
        {
            smsReceiver.dispose();
            smsReceiver = null;
        }
    }

    private static void reportPuyaSuccess()
    {
        Analytics.logEvent(Analytics.Event.Sharj_Success_Puya);
    }

    private static void reportPuyaSuccessAfterDialog()
    {
        Analytics.logEvent(Analytics.Event.Sharj_Success_Puya);
    }
}
