/*
 * Builds a pin-charge form where operator and charge-type radio buttons decide which fields show,
 * how they are tinted and which USSD string is sent. onCreate binds the views and starts from the
 * Operator2.Irancell layout. It then checks the radio for the operator named in the OPERATOR_KEY
 * extra, which runs onCheckedChanged and applyOperatorLayout, and fills the pin from PIN_CODE_KEY.
 * The fields operatorRadioId, shjTypeRadioId and pinErasured hold the current choices, and the
 * layout methods, validateInput and sendPinChargeUssd all read them. Submitting runs validateInput
 * first, and builds and sends the USSD string only when that returns true.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.UiUtils;

/**
 * Serves as the OnCheckedChangeListener for all six radio buttons and tells the two groups apart
 * by each button's tag string rather than by a shared parent.
 */
public class PinChargeActivity extends TimedCallbackActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Exact pin length that validateInput demands when hamrah_aval_operator_radio is checked;
     * applyOperatorLayout caps the field at the same 15 with its own literal.
     */
    private final int hamrahAvalPinLength = 15;
    /**
     * Exact length demanded for the other operators and for the erased-pin field, where '*' marks
     * also count toward the 16.
     */
    private final int defaultPinLength = 16;
    private RelativeLayout directDataContainer;
    private ConstraintLayout pinRecoveryContainer;
    private ConstraintLayout ruinedPinCheckContainer;
    private ConstraintLayout pinCodeContainer;
    private TextView pinTitleText;
    private TextView operatorSubtitleText;
    private TextView shjTypeSubtitleText;
    private TextView pinCodeSubtitleText;
    private TextView ruinedPinSubtitleText;
    private TextView wonderfulTypeText;
    private EditText pinCodeEdit;
    private EditText ruinedPinEdit;
    private EditText ruinedSerialEdit;
    private AppCompatRadioButton irancellRadio;
    private AppCompatRadioButton hamrahAvalRadio;
    private AppCompatRadioButton rightelRadio;
    private AppCompatRadioButton normalShjRadio;
    private AppCompatRadioButton wonderfulShjRadio;
    private AppCompatRadioButton directDataRadio;
    private AppCompatCheckBox pinErasuredCheck;
    private ScrollView rootLayout;
    /**
     * View id of the checked operator radio. onCreate sets it to irancell_operator_radio just
     * before checking the requested operator, so onCheckedChanged has an id to uncheck.
     */
    private int operatorRadioId;
    /**
     * View id of the checked charge-type radio; onCheckedChanged and resetShjTypeToNormal keep it
     * pointing at the one checked button of that group.
     */
    private int shjTypeRadioId = R.id.normal_shj_type_radio;
    /**
     * Copy of pinErasuredCheck's state that only updatePinErasuredLayout refreshes;
     * applyOperatorLayout, validateInput and sendPinChargeUssd read this copy, not the checkbox.
     */
    private boolean pinErasured;
    private Operator2 selectedOperator;
    private Button pinCodeShjButton;

    /**
     * Returns true only when the whole of s is exactly l digits 0-9; e.g. l = 15 accepts
     * "123456789012345" but rejects sixteen digits or any dash or space.
     */
    private static boolean isDigitsOfLength(String s, int l) {
        return !s.isEmpty() && s.matches("^\\d{" + l + "}$");
    }

    /**
     * First picks between the erased-pin recovery form and the plain pin field. Then the switch
     * sets per-operator visibility, pin length, the wonderful-type label and the colour theme. The
     * later switch overrides the first block's visibility for operators without an erased-pin
     * form.
     */
    private void applyOperatorLayout(Operator2 operator) {
        if (operator.equals(Operator2.Irancell) && pinErasured) {
            pinRecoveryContainer.setVisibility(View.VISIBLE);
            pinCodeContainer.setVisibility(View.GONE);
            directDataContainer.setVisibility(View.GONE);
        } else {
            pinRecoveryContainer.setVisibility(View.GONE);
            pinCodeContainer.setVisibility(View.VISIBLE);
        }

        // Direct data exists only with the irancell radio, so a direct-data choice falls back to
        // normal when another operator is picked. This reads operatorRadioId, which
        // onCheckedChanged updates before calling this method.
        if (shjTypeRadioId == R.id.direct_data_shj_type_radio && operatorRadioId != R.id.irancell_operator_radio)
            resetShjTypeToNormal();

        // The separator line is shown with the erased-pin checkbox and hidden together with it in
        // the other two cases.
        View view = findViewById(R.id.seperator_line);
        switch (operator) {
            case Irancell:
                shjTypeSubtitleText.setVisibility(View.VISIBLE);
                ruinedPinCheckContainer.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                // While the erased-pin form is active, the direct-data row stays hidden, matching
                // updatePinErasuredLayout.
                if (pinErasured)
                    directDataContainer.setVisibility(View.GONE);
                else
                    directDataContainer.setVisibility(View.VISIBLE);
                // The length filter limits later input to 16 characters; validateInput still
                // checks the exact length and digits.
                pinCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                // The label next to the wonderful charge-type radio gets a different fixed Persian
                // text for each operator.
                wonderfulTypeText.setText("شگفت انگیز");
                applyOperatorTheme(R.color.IrancellPrimaryDark, R.color.YellowAccent,
                        R.color.YellowFormHeader, R.color.YellowBackground,
                        R.color.IrancellTextColor, R.drawable.sbtn_yellow);
                break;
            case Rightel:
                shjTypeSubtitleText.setVisibility(View.VISIBLE);
                ruinedPinCheckContainer.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                directDataContainer.setVisibility(View.GONE);
                pinRecoveryContainer.setVisibility(View.GONE);
                pinCodeContainer.setVisibility(View.VISIBLE);
                pinCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                wonderfulTypeText.setText("شور انگیز");
                applyOperatorTheme(R.color.RightelPrimaryDark, R.color.ViolaceousAccent,
                        R.color.ViolaceousFormHeader, R.color.ViolaceousBackground,
                        R.color.RightelTextColor, R.drawable.sbtn_violaceous);
                break;
            case HamrahAval:
                shjTypeSubtitleText.setVisibility(View.VISIBLE);
                ruinedPinCheckContainer.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                directDataContainer.setVisibility(View.GONE);
                pinRecoveryContainer.setVisibility(View.GONE);
                pinCodeContainer.setVisibility(View.VISIBLE);
                wonderfulTypeText.setText("فوق العاده");
                // Caps input at 15 for this operator. The check below shortens text already in the
                // field, e.g. a 16-digit "1234567890123456" becomes "123456789012345".
                pinCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                if (getPinCode().length() == 16) {
                    pinCodeEdit.setText(getPinCode().substring(0, 15));
                }
                applyOperatorTheme(R.color.HamrahAvalPrimaryDark, R.color.BlueAccent,
                        R.color.BlueFormHeader, R.color.BlueBackground,
                        R.color.HamrahAvalTextColor, R.drawable.sbtn_blue);
                break;
        }
    }

    /**
     * Syncs pinErasured with the checkbox and swaps the pin field for the serial-plus-pin recovery
     * form, but only when the irancell radio is checked. Otherwise it shows the plain pin field
     * and the direct-data row.
     */
    private void updatePinErasuredLayout() {
        pinErasured = pinErasuredCheck.isChecked();
        if (pinErasured && operatorRadioId == R.id.irancell_operator_radio) {
            pinRecoveryContainer.setVisibility(View.VISIBLE);
            pinCodeContainer.setVisibility(View.GONE);
            directDataContainer.setVisibility(View.GONE);
            // The direct-data row is hidden here, so a direct-data choice is moved back to normal
            // rather than left selected while invisible.
            if (shjTypeRadioId == R.id.direct_data_shj_type_radio)
                resetShjTypeToNormal();
        } else {
            pinRecoveryContainer.setVisibility(View.GONE);
            pinCodeContainer.setVisibility(View.VISIBLE);
            directDataContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onErasuredCheckClicked(View view) {
        updatePinErasuredLayout();
    }

    /**
     * toggle() changes the box from code without firing its click listener, so the layout is
     * refreshed here explicitly.
     */
    private void onRuinedPinTextClicked(View view) {
        pinErasuredCheck.toggle();
        updatePinErasuredLayout();
    }

    /**
     * Nothing is sent unless validateInput passes; validateInput has already shown the message for
     * the failing field.
     */
    private void onSubmitClicked(View view) {
        if (validateInput()) {
            sendPinChargeUssd();
        }
    }

    private static void reportDoneEvent(Analytics.Params params) {
        Analytics.logEventWithParams(Analytics.Event.Pin_DoneOP, params);
    }

    /**
     * Builds the USSD string from operatorRadioId, shjTypeRadioId and the fields of the form in
     * use. A combination with no case leaves ussd null, and then nothing is sent and nothing is
     * logged.
     */
    private void sendPinChargeUssd() {
        String ussd = null;
        switch (operatorRadioId) {
            case R.id.irancell_operator_radio:
                if (pinErasured) {
                    // These locals point at the erased-pin fields; inside this block the local
                    // pinCodeEdit hides the field of the same name.
                    EditText serialEdit = ruinedSerialEdit;
                    EditText pinCodeEdit = ruinedPinEdit;
                    String pinCode = pinCodeEdit.getText().toString();
                    switch (shjTypeRadioId) {
                        case R.id.normal_shj_type_radio:
                            // The serial and the erased pin are joined by '*'. The pin may itself
                            // hold '*' marks, e.g. serial "1234567890" and pin "1234****90123456"
                            // are appended in that order.
                            ussd = "*555*1*1*3*1*1*" + serialEdit.getText().toString() + "*" + pinCode;
                            break;
                        case R.id.wonderful_shj_type_radio:
                            ussd = "*555*1*1*3*2*1*" + serialEdit.getText().toString() + "*" + pinCode;
                            break;
                    }
                } else {
                    // Keeps only the characters 0-9 of the typed pin before appending it.
                    String pinCode = getPinCode().replaceAll("[^0-9]", "");
                    switch (shjTypeRadioId) {
                        case R.id.normal_shj_type_radio:
                            ussd = "*141*" + pinCode;
                            break;
                        case R.id.direct_data_shj_type_radio:
                            ussd = "*555*1*1*4*" + pinCode;
                            break;
                        case R.id.wonderful_shj_type_radio:
                            ussd = "*555*1*1*2*1*" + pinCode;
                            break;
                    }
                }
                break;
            case R.id.rightel_operator_radio:
                // For this operator, and for hamrah_aval_operator_radio below, the pin is appended
                // exactly as typed.
                String pinCode = getPinCode();
                switch (shjTypeRadioId) {
                    case R.id.normal_shj_type_radio:
                        ussd = "*141*" + pinCode;
                        break;
                    case R.id.wonderful_shj_type_radio:
                        ussd = "*145*" + pinCode;
                        break;
                }
                break;
            case R.id.hamrah_aval_operator_radio:
                // pinCode declared in the case above stays in scope for the whole switch block, so
                // here it is only assigned.
                pinCode = getPinCode();
                switch (shjTypeRadioId) {
                    case R.id.normal_shj_type_radio:
                        // Uri.encode turns "#" into "%23", so the string sent is "*140*%23"
                        // followed by the pin; "*142*" below is built the same way.
                        ussd = "*140*" + Uri.encode("#") + pinCode;
                        break;
                    case R.id.wonderful_shj_type_radio:
                        ussd = "*142*" + Uri.encode("#") + pinCode;
                        break;
                }
                break;
        }
        // params stores pinErasured as "true" or "false". The lambda passed to the base class's
        // sendUssdCode logs Pin_DoneOP with it through reportDoneEvent.
        if (ussd != null) {
            Analytics.Params params = new Analytics.Params()
                    .putString(Analytics.EventParam.Pin_Erasured, Boolean.toString(pinErasured));
            sendUssdCode(ussd, R.color.Dark, null,
                    () -> reportDoneEvent(params), null);
        }
    }

    /**
     * Unchecks the current charge-type radio and checks the normal one. The unchecking call fires
     * onCheckedChanged with isChecked false, so it returns at once. The assignment at the end
     * leaves shjTypeRadioId on normal even if the check event set nothing.
     */
    private void resetShjTypeToNormal() {
        ((RadioButton) findViewById(shjTypeRadioId)).setChecked(false);
        ((RadioButton) findViewById(R.id.normal_shj_type_radio)).setChecked(true);
        shjTypeRadioId = R.id.normal_shj_type_radio;
    }

    /**
     * Takes resource ids, not resolved colours. It resolves them, then tints every radio and the
     * checkbox, colours the subtitle bars and text, and sets the submit button background.
     * darkColor goes to both the status bar and the navigation bar.
     */
    @SuppressLint("RestrictedApi")
    private void applyOperatorTheme(
            int darkColor,
            int colorIdAccent,
            int colorFormHeader,
            int backgroundForm,
            int textcolor,
            int buttonBackground) {

        int colorAccent = getResources().getColor(colorIdAccent);
        int textColor = getResources().getColor(textcolor);
        Drawable submitButtonBackground = ContextCompat.getDrawable(this, buttonBackground);

        applyStatusBarColor(getResources().getColor(darkColor));
        // The first matching state set wins: unchecked controls are drawn gray and checked ones in
        // the operator's accent. One list is shared by all six radios and the checkbox.
        final ColorStateList selector = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}},
                new int[]{
                        Color.GRAY, colorAccent});

        normalShjRadio.setSupportButtonTintList(selector);
        wonderfulShjRadio.setSupportButtonTintList(selector);
        directDataRadio.setSupportButtonTintList(selector);
        irancellRadio.setSupportButtonTintList(selector);
        hamrahAvalRadio.setSupportButtonTintList(selector);
        rightelRadio.setSupportButtonTintList(selector);

        pinTitleText.setBackgroundResource(backgroundForm);
        operatorSubtitleText.setBackgroundResource(colorFormHeader);
        shjTypeSubtitleText.setBackgroundResource(colorFormHeader);
        pinCodeSubtitleText.setBackgroundResource(colorFormHeader);
        ruinedPinSubtitleText.setBackgroundResource(colorFormHeader);

        operatorSubtitleText.setTextColor(textColor);
        shjTypeSubtitleText.setTextColor(textColor);
        pinCodeSubtitleText.setTextColor(textColor);
        ruinedPinSubtitleText.setTextColor(textColor);

        pinErasuredCheck.setSupportButtonTintList(selector);
        rootLayout.setBackgroundResource(backgroundForm);
        pinCodeShjButton.setBackground(submitButtonBackground);
        pinCodeShjButton.setTextColor(textColor);
        getWindow().setNavigationBarColor(getResources().getColor(darkColor));
    }

    /**
     * Each radio sits in a tappable row. A tap anywhere on the row checks that radio, which then
     * runs onCheckedChanged. Ids of any other view are ignored.
     */
    public void OnClick_LayoutOfRadioBtn(View view) {
        switch (view.getId()) {
            case R.id.normal_shj_type_container:
                this.normalShjRadio.setChecked(true);
                return;
            case R.id.wonderful_shj_type_container:
                this.wonderfulShjRadio.setChecked(true);
                return;
            case R.id.direct_data_shj_type_container:
                this.directDataRadio.setChecked(true);
                return;
            case R.id.irancell_operator_container:
                this.irancellRadio.setChecked(true);
                return;
            case R.id.hamrah_aval_operator_container:
                this.hamrahAvalRadio.setChecked(true);
                return;
            case R.id.rightel_operator_container:
                this.rightelRadio.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * The status-bar colour only takes effect while the window draws the system bar backgrounds,
     * so that flag is added first.
     */
    public void applyStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public String getPinCode() {
        return pinCodeEdit.getText().toString();
    }

    /**
     * Hides the keyboard, then checks only the form currently shown. The first failing check shows
     * a themed message on rootLayout and returns false; reaching the end returns true.
     */
    public boolean validateInput() {
        String ruinedPin;
        String toastMessage = "پین کد وارد شده صحیح نمی‌باشد. لطفا مجددا تلاش کنید.";
        UiUtils.hideKeyboard(this, rootLayout);
        if (operatorRadioId == R.id.irancell_operator_radio && pinErasured) {
            // The serial only needs at least 10 characters; neither its content nor an upper limit
            // is checked here.
            if (ruinedSerialEdit.getText().toString().length() < 10) {
                UiUtils.showColoredMessage(rootLayout, "شماره سریال وارد شده صحیح نمی‌باشد. لطفا مجددا تلاش کنید.",
                        SimpleFormTheme.Irancell);
                return false;
            }
            ruinedPin = ruinedPinEdit.getText().toString();
            // [0-9[*]] is the union of digits and '*', and matches() needs the whole string, so
            // exactly 16 such characters pass, e.g. "1234****90123456".
            if (!ruinedPin.matches("[0-9[*]]{" + defaultPinLength + "}$")) {
                UiUtils.showColoredMessage(rootLayout, "پین کد وارد شده باید ۱۶ رقمی و شامل اعداد ۱ تا ۹ و کاراکتر '*' باشد.",
                        SimpleFormTheme.Irancell);
                return false;
            }
            char[] pinChars;
            int numofStars = 0;
            for (char c : pinChars = ruinedPin.toCharArray()) {
                if (c == '*') {
                    numofStars++;
                }
            }
            // Accepts 1 to 8 '*' characters: 0 means nothing is marked as erased.
            if (numofStars > 8 || numofStars == 0) {
                UiUtils.showColoredMessage(rootLayout, "تعداد ارقام مخدوش نشان داده شده با کاراکتر '*' باید حداقل ۱ و حداکثر ۸ رقم باشد.",
                        SimpleFormTheme.Irancell);
                return false;
            }
        } else {
            // The plain pin must be exactly 16 digits, or 15 for hamrah_aval_operator_radio. The
            // message uses the Irancell theme unless another operator matches, so 16 digits typed
            // for the 15-digit operator fail.
            ruinedPin = getPinCode();
            int pinLength = defaultPinLength;
            SimpleFormTheme theme = SimpleFormTheme.Irancell;
            if (operatorRadioId == R.id.hamrah_aval_operator_radio) {
                pinLength = hamrahAvalPinLength;
                theme = SimpleFormTheme.HamrahAval;
            } else if (operatorRadioId == R.id.rightel_operator_radio) {
                theme = SimpleFormTheme.Rightel;
            }
            if (!isDigitsOfLength(ruinedPin, pinLength)) {
                UiUtils.showColoredMessage(rootLayout, toastMessage, theme);
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores uncheck events, so only the newly checked button acts. Each listened button must
     * carry the tag "SharjType" or "Operator"; other tags are ignored. The group's previously
     * recorded radio is unchecked by id before the new id is stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!isChecked)
            return;
        switch ((String) compoundButton.getTag()) {
            case "SharjType":
                ((RadioButton) findViewById(shjTypeRadioId)).setChecked(false);
                shjTypeRadioId = compoundButton.getId();
                break;
            case "Operator":
                ((RadioButton) findViewById(operatorRadioId)).setChecked(false);
                operatorRadioId = compoundButton.getId();
                // Only operator changes rebuild the layout; a charge-type change just records the
                // new id.
                switch (operatorRadioId) {
                    case R.id.irancell_operator_radio:
                        applyOperatorLayout(Operator2.Irancell);
                        break;
                    case R.id.hamrah_aval_operator_radio:
                        applyOperatorLayout(Operator2.HamrahAval);
                        break;
                    case R.id.rightel_operator_radio:
                        applyOperatorLayout(Operator2.Rightel);
                        break;
                }
        }
    }

    /**
     * Operator2.valueOf throws IllegalArgumentException when OPERATOR_KEY names no constant. A
     * missing extra keeps the default Operator2.Irancell.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_charge);
        Intent intent = getIntent();
        final String operatorValue = intent.getStringExtra("OPERATOR_KEY");
        final String pinCodeValue = intent.getStringExtra("PIN_CODE_KEY");

        selectedOperator = Operator2.Irancell;
        if (operatorValue != null) {
            selectedOperator = Operator2.valueOf(operatorValue);
        }

        rootLayout = findViewById(R.id.root_layout);
        directDataContainer = findViewById(R.id.direct_data_shj_type_container);
        pinRecoveryContainer = findViewById(R.id.pin_code_recovery_container);
        ruinedPinCheckContainer = findViewById(R.id.is_pin_code_ruined_chk_container);
        pinCodeContainer = findViewById(R.id.pin_code_container);
        pinTitleText = findViewById(R.id.pin_shj_title_txt);
        operatorSubtitleText = findViewById(R.id.operator_subtitle_txt);
        shjTypeSubtitleText = findViewById(R.id.shj_type_subtitle_txt);
        pinCodeSubtitleText = findViewById(R.id.pin_code_subtitle_txt);
        ruinedPinSubtitleText = findViewById(R.id.ruined_pin_code_subtitle_txt);
        wonderfulTypeText = findViewById(R.id.wonderful_shj_type_txt);
        pinCodeEdit = findViewById(R.id.pin_code_edit_txt);
        ruinedPinEdit = findViewById(R.id.ruined_pin_code_edit_txt);
        ruinedSerialEdit = findViewById(R.id.ruined_serial_edit_txt);
        irancellRadio = findViewById(R.id.irancell_operator_radio);
        hamrahAvalRadio = findViewById(R.id.hamrah_aval_operator_radio);
        rightelRadio = findViewById(R.id.rightel_operator_radio);
        normalShjRadio = findViewById(R.id.normal_shj_type_radio);
        wonderfulShjRadio = findViewById(R.id.wonderful_shj_type_radio);
        directDataRadio = findViewById(R.id.direct_data_shj_type_radio);
        pinErasuredCheck = findViewById(R.id.is_pin_code_erasured_chk);
        pinCodeShjButton = findViewById(R.id.pin_code_shj_btn);

        // The layout starts in Irancell form; the requested operator is applied below via its radio button
        applyOperatorLayout(Operator2.Irancell);

        findViewById(R.id.irancell_operator_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        findViewById(R.id.hamrah_aval_operator_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        findViewById(R.id.rightel_operator_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        findViewById(R.id.normal_shj_type_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        findViewById(R.id.wonderful_shj_type_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        findViewById(R.id.direct_data_shj_type_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);

        irancellRadio.setOnCheckedChangeListener(this);
        hamrahAvalRadio.setOnCheckedChangeListener(this);
        rightelRadio.setOnCheckedChangeListener(this);
        normalShjRadio.setOnCheckedChangeListener(this);
        wonderfulShjRadio.setOnCheckedChangeListener(this);
        directDataRadio.setOnCheckedChangeListener(this);

        // Set after the first layout pass and before the requested radio is checked, so
        // onCheckedChanged has an operator and a charge type recorded to uncheck.
        shjTypeRadioId = R.id.normal_shj_type_radio;
        operatorRadioId = R.id.irancell_operator_radio;
        pinRecoveryContainer.setVisibility(View.GONE);

        // Both the label and the checkbox itself switch the erased-pin form; the label toggles the
        // box through onRuinedPinTextClicked.
        findViewById(R.id.is_pin_code_ruined_txt).setOnClickListener(this::onRuinedPinTextClicked);
        pinErasuredCheck.setOnClickListener(this::onErasuredCheckClicked);
        pinCodeShjButton.setOnClickListener(this::onSubmitClicked);

        // setChecked fires onCheckedChanged, which records operatorRadioId and applies that
        // operator's layout and theme.
        switch (selectedOperator) {
            case Irancell:
                irancellRadio.setChecked(true);
                break;
            case HamrahAval:
                hamrahAvalRadio.setChecked(true);
                break;
            case Rightel:
                rightelRadio.setChecked(true);
                break;
        }
        // The pin is filled only after the operator is applied, so the field already has that
        // operator's length filter when the text arrives.
        if (pinCodeValue != null) {
            pinCodeEdit.setText(pinCodeValue);
        }
    }
}
