/*
 * Lets the user enter a mobile number, choose an SMS or a call request, and hand a code string
 * built from that number to sendUssdWithId, logging the chosen request type to Analytics. onCreate
 * wires the two radio buttons and the phone input controller. onStart restores the saved number
 * and mode, and onStop writes them back, so the form keeps its values between visits. The two
 * radio buttons are kept mutually exclusive by their own checked listeners.
 */
package ir.torverex.irancelli.activities.irancell_services;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.ui.UiUtils;

public class CallMeActivity extends TimedCallbackActivity {

  private PhoneNoInputController phoneInput;
  private RadioButton smsModeRadio;
  private RadioButton callModeRadio;

  /**
   * Picks a mode from the clicked view's tag: the tag "sms-mode" checks the SMS radio and any
   * other tag checks the call radio. The checked listeners then clear the other radio.
   */
  public void OnClick_RequestModes(View view) {
    if (view.getTag().equals("sms-mode")) {
      smsModeRadio.setChecked(true);
    } else {
      callModeRadio.setChecked(true);
    }
  }

  public void onClick_DoBtn(View view) {
    UiUtils.hideKeyboard(this, findViewById(R.id.root_layout));
    String _Mobile = phoneInput.getNormalizedPhoneNo();
    // The normalized number must be exactly 11 characters long and start with "09". For example
    // "09121234567" passes, but "9121234567" (10 characters) or "00121234567" shows a message and
    // nothing is sent.
    if ((_Mobile.length() != 11) || !_Mobile.startsWith("09")) {
      UiUtils.showColoredMessage(findViewById(R.id.root_layout),
        "شماره موبایل مخاطب اشتباه وارد شده است؛ لطفا اصلاح فرمایید.",
        SimpleFormTheme.Green);
      return;
    }
    if (smsModeRadio.isChecked()) {
      // For "09121234567" the SMS mode sends "*150*09121234567", and the call branch below sends
      // "*704*09121234567". Both branches log the same event and differ only in the request-type
      // parameter.
      sendUssdWithId("*150*" + _Mobile, R.color.Dark);
      Analytics.Params params = new Analytics.Params()
        .putString(Analytics.EventParam.TamasBegirid_ReqType, "Sms");
      Analytics.logEventWithParams(Analytics.Event.TamasBegirid_OpDone, params);
    } else {
      sendUssdWithId("*704*" + _Mobile, R.color.Dark);
      Analytics.Params params = new Analytics.Params()
        .putString(Analytics.EventParam.TamasBegirid_ReqType, "Call");
      Analytics.logEventWithParams(Analytics.Event.TamasBegirid_OpDone, params);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_call_me);
    smsModeRadio = findViewById(R.id.sms_mode_radio);
    callModeRadio = findViewById(R.id.call_mode_radio);
    smsModeRadio.setOnCheckedChangeListener(this::onSmsModeChecked);
    callModeRadio.setOnCheckedChangeListener(this::onCallModeChecked);

    LinearLayout phoneInputContainer = findViewById(R.id.phone_no_input_include);
    phoneInput = new PhoneNoInputController(
      phoneInputContainer, this, 0, true, true,
      SimOperators.Operator.IRANCELL, SimpleFormTheme.Green,
      this::startActivityForResult);
    phoneInput.setupListeners();
    // Registers the controller's permission request with the inherited resultHandler, after
    // setupListeners has wired the input.
    resultHandler.register(phoneInput.buildPermissionRequest());
  }

  @Override
  protected void onStart() {
    super.onStart();
    SharedPreferences _Sharedpreferences = getPreferences(MODE_PRIVATE);
    // Restores the number under the key "call_me_phone". The mode defaults to SMS when nothing has
    // been saved yet. This runs on every start, so values typed before a stop come back.
    phoneInput.restoreState("call_me_phone", _Sharedpreferences, null);
    if (_Sharedpreferences.getBoolean("sms_mode", true)) {
      smsModeRadio.setChecked(true);
    } else {
      callModeRadio.setChecked(true);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // getPreferences is private to this activity, so these keys pair only with the reads in
    // onStart. apply writes them asynchronously.
    SharedPreferences.Editor Editor = getPreferences(MODE_PRIVATE).edit();

    Editor.putBoolean("sms_mode", smsModeRadio.isChecked());
    phoneInput.saveState("call_me_phone", Editor);

    Editor.apply();
  }

  /**
   * Each radio's listener unchecks the other only when it becomes checked. Checking one therefore
   * clears the other, and an uncheck triggers nothing further.
   */
  private void onSmsModeChecked(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) callModeRadio.setChecked(false);
  }

  private void onCallModeChecked(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) smsModeRadio.setChecked(false);
  }
}
