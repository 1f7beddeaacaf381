/*
 * Asks for the user's own number on the operator named by the Operator extra, and stores it in
 * AppSettings under that operator. onCreate themes the screen from the operator, wires a
 * PhoneNoInputController into the included input layout, and prefills any number stored before.
 * Submit checks the number through the controller and saves its normalized form; skip saves an
 * empty string. Both actions set their result and finish.
 */
package ir.torverex.irancelli.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.viewbinding.ActivityBinding;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.UiUtils;

// This activity is called with the Operator extra set to Operator2.name(). It returns RESULT_FIRST_USER when the
// user submits a phone number and RESULT_FIRST_USER + 1 when the user skips it.
public class UserPhoneNoActivity extends TimedCallbackActivity {
    private PhoneNoInputController phoneNoInputController;
    private Operator2 operator;
    private ActivityBinding binding;

    private void applyTheme() {
        // All colours and button drawables below come from this one theme object, so the screen
        // matches the operator.
        SimpleFormTheme tt = operator.getOperatorId();

        binding.getRoot().setBackgroundColor(tt.getBackgroundColor());

        binding.textView5.setBackgroundColor(tt.getFormHeaderColor());
        binding.textView5.setTextColor(tt.getTextColor());

        binding.saveBtn.setBackgroundResource(tt.getButtonDrawableRes());
        binding.saveBtn.setTextColor(tt.getTextColor());

        binding.noNumberBtn.setBackgroundResource(tt.getButtonDrawableRes());
        binding.noNumberBtn.setTextColor(tt.getTextColor());
    }

    private void onSubmitClick(View view) {
        UiUtils.hideKeyboard(this, binding.phoneInputInclude.phoneEtxt);

        if (validatePhoneNo()) {
            // The controller's normalized form is stored rather than the raw text in the field.
            AppSettings.setUserPhoneNo(operator, phoneNoInputController.getNormalizedPhoneNo());
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    private void onSkipClick(View view) {
        // An empty string records that the user skipped, which differs from null, the value
        // getUserPhoneNo gives when nothing was saved.
        AppSettings.setUserPhoneNo(operator, "");
        setResult(RESULT_FIRST_USER + 1);
        finish();
    }

    public boolean validatePhoneNo() {
        // A non-null return is treated as an error message and shown in the operator's colours;
        // null means the number is valid.
        String error = phoneNoInputController.getFormattedPhoneNo();

        if (error != null) {
            UiUtils.showColoredMessage(binding.getRoot(), error, operator.getOperatorId());
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Operator2.valueOf throws when the extra is missing or names no constant, so callers must
        // pass an exact enum name.
        operator = Operator2.valueOf(getIntent().getStringExtra("Operator"));
        // The theme is set before the binding is inflated so the inflated views pick up its
        // attributes.
        setTheme(operator.getOperatorId().getStyleRes());
        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // RESULT_OK is the result a caller receives if the user leaves with Back, without
        // submitting or skipping.
        setResult(RESULT_OK);

        applyTheme();

        phoneNoInputController = new PhoneNoInputController(binding.phoneInputInclude.getRoot(), this,
                0, false, false,
                operator.getLogo(), operator.getOperatorId(), this::startActivityForResult);
        phoneNoInputController.setupListeners();

        String oldUserPhoneNo = AppSettings.getUserPhoneNo(operator);

        // A number stored earlier is prefilled; an empty string from a past skip leaves the field
        // blank.
        if (oldUserPhoneNo != null && !oldUserPhoneNo.isEmpty())
            phoneNoInputController.setPhoneNo(oldUserPhoneNo);

        // Since isNoLineAllowed is true for every operator but Irancell, the button is hidden only
        // for Irancell; for the others it is shown with a label built from the operator's display
        // name.
        if (!isNoLineAllowed() || operator == Operator2.Irancell)
            binding.noNumberBtn.setVisibility(View.GONE);
        else
            binding.noNumberBtn.setText(String.format("\u062e\u0637 %s \u0646\u062f\u0627\u0631\u0645", operator.getDisplayName()));

        // Any stored value, the empty string left by a skip included, switches the title to its
        // second form.
        if (AppSettings.getUserPhoneNo(operator) != null)
            binding.titleTxtv.setText("\u062a\u0646\u0638\u06cc\u0645 \u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644");

        String label = String.format("\u0644\u0637\u0641\u0627 \u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 %s <b><font color='#b60012'>\u062e\u0648\u062f\u062a\u0627\u0646</font></b> " +
                "\u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f \u062a\u0627 \u0628\u0631\u0627\u06cc \u062e\u0631\u06cc\u062f \u0648 \u0627\u0646\u062c\u0627\u0645 \u062e\u062f\u0645\u0627\u062a \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u0648\u0631\u0648\u062f \u0645\u062c\u062f\u062f \u0634\u0645\u0627\u0631\u0647 \u0646\u0628\u0627\u0634\u06cc\u062f:", operator.getDisplayName());

        // FROM_HTML_MODE_COMPACT exists only from API 24; older versions use the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= 24)
            binding.hintTxtv.setText(Html.fromHtml(label, Html.FROM_HTML_MODE_COMPACT));
        else
            binding.hintTxtv.setText(Html.fromHtml(label));

        binding.saveBtn.setOnClickListener(this::onSubmitClick);
        binding.noNumberBtn.setOnClickListener(this::onSkipClick);
        // The permission request built by the controller is registered with the inherited
        // resultHandler.
        resultHandler.register(phoneNoInputController.buildPermissionRequest());
    }

    // Skipping is offered for operators other than Irancell, or when a number is already stored
    private boolean isNoLineAllowed() {
        return operator != Operator2.Irancell || AppSettings.getUserPhoneNo(operator) != null;
    }
}
