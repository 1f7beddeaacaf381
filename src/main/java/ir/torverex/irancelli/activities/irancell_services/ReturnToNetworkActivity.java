/*
 * Takes one mobile number and, when it passes the controller's check, hands "*155*" followed by
 * the normalized number to sendUssdWithId. onCreate builds the phone input controller, wires the
 * run button to onRunClick and registers the controller's permission request. Nothing is saved
 * between visits.
 */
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

public class ReturnToNetworkActivity extends TimedCallbackActivity {

  private PhoneNoInputController phoneInput;

  private void onRunClick(View view) {
    if (validatePhoneNumber()) {
      sendUssdWithId("*155*".concat(phoneInput.getNormalizedPhoneNo()), R.color.Dark);
    }
  }

  /**
   * Returns true when the controller reports no error. Otherwise it shows the controller's message
   * in red on the root layout and returns false.
   */
  public boolean validatePhoneNumber() {
    // Error message for the phone number, or null when it is valid
    String scenario = phoneInput.getFormattedPhoneNo();
    if (scenario != null) {
      final View view = findViewById(R.id.root_layout);
      UiUtils.showColoredMessage(view, scenario, SimpleFormTheme.Red);
    }
    return (scenario == null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_return_to_network);
    Button runButton = findViewById(R.id.run_btn);

    LinearLayout phoneInputContainer = findViewById(R.id.phone_no_input_include);
    phoneInput = new PhoneNoInputController(phoneInputContainer, this, 0, true,
      true, SimOperators.Operator.IRANCELL, SimpleFormTheme.Red,
      this::startActivityForResult);
    phoneInput.setupListeners();

    runButton.setOnClickListener(this::onRunClick);
    resultHandler.register(phoneInput.buildPermissionRequest());
  }
}
