/*
 * Collects a target number, an amount and a password, validates them, and hands a code string
 * combining all three to sendUssdWithId, logging the operation to Analytics. onClick_DoBtn strips
 * commas from the amount before validateInputs checks it, and only a form that passes is sent. The
 * amount and the number are saved in onPause and restored in onResume, while the password is never
 * stored. Two further buttons send fixed code strings.
 */
package ir.torverex.irancelli.activities.irancell_services;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.ui.UiUtils;

public class ChargeTransferActivity extends TimedCallbackActivity {

  private EditText passwordEdit;
  private EditText amountEdit;
  private PhoneNoInputController phoneInput;

  /**
   * Checks, in this order, the phone number, the password length (4 to 8), the amount length (4 to
   * 5) and the absence of a decimal point. Only the first failure is shown, in yellow, and the
   * method returns true only when none failed.
   */
  public boolean validateInputs(String pass, String _Amount) {
    UiUtils.hideKeyboard(this, findViewById(R.id.root_layout));
    String scenario = null;
    // Error message for the phone number, or null when it is valid
    String _Mobile = phoneInput.getFormattedPhoneNo();
    if (_Mobile == null) {
      if ((pass.length() < 4) || (pass.length() > 8)) {
        scenario = "رمز باید بین ۴ تا ۸ حرف باشد";
      } else {
        // The amount arrives with commas removed. "12,000" becomes "12000" (5 characters) and
        // passes, while "1,000,000" becomes 7 characters and fails.
        if ((_Amount.length() < 4) || (_Amount.length() > 5)) {
          scenario = "مبلغ وارد شده صحیح نمی باشد."
            + "لطفا بررسی نمایید(حداقل ۴ و حداکثر ۵ رقم)";
        } else {
          if (_Amount.contains(".")) {
            scenario = "مبلغ باید حداقل ۴ رقم و فاقد اعشار باشد";
          }
        }
      }
    } else {
      scenario = _Mobile;
    }
    if (scenario != null) {
      final View view = findViewById(R.id.root_layout);
      UiUtils.showColoredMessage(view, scenario, SimpleFormTheme.Yellow);
    }
    return (scenario == null);
  }

  public void onClick_DoBtn(View view) {
    final String pass = passwordEdit.getText().toString();
    String _Amount = amountEdit.getText().toString().replace(",", "");

    if (validateInputs(pass, _Amount)) {
      String mobileNo = phoneInput.getNormalizedPhoneNo();
      // For number 09121234567, amount 12000 and password 1234 this sends
      // "*142*09121234567*12000*1234".
      sendUssdWithId("*142*" + mobileNo + "*" + _Amount + "*" + pass,
        R.color.Dark);
      Analytics.logEvent(Analytics.Event.KhatBK_DoneOP);
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_charge_transfer);

    passwordEdit = findViewById(R.id.pass_etxt);
    amountEdit = findViewById(R.id.sharj_amount_etxt);

    LinearLayout phoneInputContainer = findViewById(R.id.phone_no_input_include);
    phoneInput = new PhoneNoInputController(phoneInputContainer, this, 0, true,
      true, SimOperators.Operator.IRANCELL, SimpleFormTheme.Irancell,
      this::startActivityForResult);
    phoneInput.setupListeners();
    resultHandler.register(phoneInput.buildPermissionRequest());
  }

  @Override
  protected void onPause() {
    super.onPause();
    SharedPreferences.Editor Editor = getPreferences(MODE_PRIVATE).edit();

    // The raw amount text is saved with its commas, so onResume puts back exactly what was typed.
    Editor.putString("Amount2", amountEdit.getText().toString());
    phoneInput.saveState("CallMe_Phone", Editor);

    Editor.apply();
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

    phoneInput.restoreState("CallMe_Phone", sharedPreferences, null);
    amountEdit.setText(sharedPreferences.getString("Amount2", ""));
  }

  public void onClick_OtherBtn(View view) {
    sendUssdWithId("*555*1*3", R.color.Dark);
  }

  public void onClick_RegisterBtn(View view) {
    sendUssdWithId("*555*1*3*5", R.color.Dark);

  }
}
