package ir.torverex.irancelli.activities.irancell_services;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.ui.UiUtils;

/**
 * Form for recovering a TD-LTE (fixed internet) number for a mobile number the user enters. The
 * app has no USSD code for this request, so a valid number only gets the "not available" notice.
 */
public class TdlteNoRecoveryActivity extends TimedCallbackActivity {

  private PhoneNoInputController phoneInput;

  private void onRunClick(View view) {
    UiUtils.hideKeyboard(this, view);
    // Nothing is dialled: no TD-LTE number-recovery code is known.
    if (validatePhoneNumber()) {
      UiUtils.showColoredMessage(findViewById(R.id.root_layout),
        getString(R.string.ussd_not_available), SimpleFormTheme.Violaceous);
    }
  }

  /**
   * Shows the phone input's error message, if there is one, and returns true only when it has
   * none.
   */
  public boolean validatePhoneNumber() {
    // Despite its name, this returns the error message, and null when the number is valid.
    String error = phoneInput.getFormattedPhoneNo();
    if (error != null) {
      UiUtils.showColoredMessage(findViewById(R.id.root_layout), error, SimpleFormTheme.Violaceous);
    }
    return (error == null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tdlte_no_recovery);
    Button runButton = findViewById(R.id.run_btn);

    LinearLayout phoneInputContainer = findViewById(R.id.phone_no_input_include);
    // Passing startActivityForResult lets the input start other activities; their results come
    // back to this activity.
    phoneInput = new PhoneNoInputController(phoneInputContainer, this, 0, true,
      true, SimOperators.Operator.IRANCELL, SimpleFormTheme.Violaceous,
      this::startActivityForResult);
    phoneInput.setupListeners();

    runButton.setOnClickListener(this::onRunClick);
    // Registered with this activity's result handler so the permission result reaches the phone
    // input.
    resultHandler.register(phoneInput.buildPermissionRequest());
  }
}
