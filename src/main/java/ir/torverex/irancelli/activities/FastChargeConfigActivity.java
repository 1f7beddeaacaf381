/*
 * Lets the user set up a fast-charge preset: operator, charge type, target number, and payment
 * gateway with a card. On OK it stores the preset as a ChargeOrder in FastChargeController's
 * store, saves the gateway in AppSettings, and finishes with RESULT_OK. Radio buttons in the three
 * groups are kept exclusive by hand: each group's checked id lives in a selection field, and
 * onCheckedChanged unchecks the previous one. The chosen operator drives which sections are
 * visible, the colours (applyOperatorTheme), and whether the payment SUPPORT option is allowed.
 * onCreate sets up the views and controllers and then replays the stored preset through
 * restoreSelection, while the typed phone number is kept across pause and resume in private
 * preferences.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.RaMUssdLangSetterSDialog;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.FastChargeController;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.UiUtils;

public class FastChargeConfigActivity extends TimedCallbackActivity implements CompoundButton.OnCheckedChangeListener {

	public static final PaymentController.GatewayType DEFAULT_MODE = PaymentController.GatewayType.OFFLINE;

	private ScrollView mainScroll;
	private LinearLayout phoneNumberInclude;
	private CardView sharjTypeContainer;
	private TextView sharjTypeSubtitleTxt;
	private TextView operatorSubtitleTxt;
	private TextView phoneNumberSubtitleTxt;
	private TextView titleTxt;
	private RelativeLayout anyNumberContainer;
	private RelativeLayout myNumberContainer;
	private Button okBtn;
	private AppCompatRadioButton irancellRadio;
	private AppCompatRadioButton hamrahAvalRadio;
	private AppCompatRadioButton rightelRadio;
	private AppCompatRadioButton anyNumberRadio;
	private AppCompatRadioButton myNumberRadio;
	private AppCompatRadioButton normalTypeRadio;
	private AppCompatRadioButton wonderfulTypeRadio;
	/**
	 * Each of these three fields holds the view id of the checked radio in its group;
	 * onCheckedChanged passes it to findViewById and unchecks it, so it must always name an
	 * existing radio button.
	 */
	private int phoneNumberModeSelection;
	private int sharjTypeSelection;
	private int operatorSelection;
	private PhoneNoInputController chargeSession;
	private PaymentController paymentForm;
	private SimpleFormTheme currentTheme;

	/**
	 * Starts from the default operator and Direct_Normal, then maps operatorSelection to an
	 * Operator2 value. Direct_Wonderful is used only for the operator whose selection shows the
	 * charge-type section; every other operator keeps Direct_Normal.
	 */
	private ChargeOrder buildChargeRequest() {
		Operator2 op = Operator2.Irancell;
		ChargeOrder.ChargeType chargeType = ChargeOrder.ChargeType.Direct_Normal;
		switch (operatorSelection) {
			case R.id.irancell_operator_radio:
				op = Operator2.Irancell;
				break;
			case R.id.hamrah_aval_operator_radio:
				op = Operator2.HamrahAval;
				break;
			case R.id.rightel_operator_radio:
				op = Operator2.Rightel;
				break;
		}
		if (op == Operator2.Irancell && sharjTypeSelection == R.id.wonderful_sharj_type_radio)
			chargeType = ChargeOrder.ChargeType.Direct_Wonderful;

		// "1" stands for "my number", and restoreSelection reads it back that way; any other value
		// is the normalized number typed by the user.
		String phoneNo = "1";
		if (anyNumberRadio.isChecked())
			phoneNo = chargeSession.getNormalizedPhoneNo();

		ChargeOrder request = new ChargeOrder(op, phoneNo, chargeType, "-1");
		// A card id is attached only for non-ONLINE gateways, so a preset saved with ONLINE gives
		// restoreSelection no card to refill.
		if (paymentForm.getSelectedGateway() != PaymentController.GatewayType.ONLINE)
			request.setBankCardId(paymentForm.getCardNumberDigits());
		return request;
	}

	/**
	 * Saves the order and the gateway before setResult and finish, so the caller sees RESULT_OK
	 * only after both are stored.
	 */
	private void submitCharge() {
		FastChargeController.getStore().saveConfig(this, buildChargeRequest());
		AppSettings.setFastChargeGateway(paymentForm.getSelectedGateway());
		setResult(RESULT_OK);
		finish();
	}

	// Asks for the USSD language first if it has not been set yet, otherwise runs onDone directly.
	private void confirmThenSubmit(Callback onDone) {
		if (!AppSettings.getLanguageSet()) {
			RaMUssdLangSetterSDialog.start(this, this::startActivityForResult, currentTheme,
				resultHandler, false, onDone);
		} else {
			onDone.invoke();
		}
	}

	/** The "my number" option is only enabled for the SUPPORT gateway. */
	private void onModeChanged(PaymentController.GatewayType mode) {
		if (mode == PaymentController.GatewayType.SUPPORT) {
			myNumberRadio.setEnabled(true);
			myNumberContainer.setEnabled(true);
			findViewById(R.id.my_number_radio_txt).setEnabled(true);
		} else {
			// When leaving SUPPORT, "any number" is checked before "my number" is disabled, so a
			// checked but disabled "my number" cannot remain.
			anyNumberRadio.setChecked(true);
			myNumberRadio.setEnabled(false);
			myNumberContainer.setEnabled(false);
			findViewById(R.id.my_number_radio_txt).setEnabled(false);
		}
	}

	/**
	 * The container layouts only forward taps to their radio; checking it fires onCheckedChanged,
	 * which does the real work.
	 */
	public void OnClick_LayoutOfRadioBtn(View view) {
		int id = view.getId();
		switch (id) {
			// Operator radio buttons
			case R.id.irancell_operator_container:
				irancellRadio.setChecked(true);
				break;
			case R.id.hamrah_aval_operator_container:
				hamrahAvalRadio.setChecked(true);
				break;
			case R.id.rightel_operator_container:
				rightelRadio.setChecked(true);
				break;

			// Charge mode radio buttons
			case R.id.any_number_radio_container:
				anyNumberRadio.setChecked(true);
				break;
			case R.id.my_number_radio_container:
				myNumberRadio.setChecked(true);
				break;

			// Charge type radio buttons
			case R.id.normal_type_container:
				normalTypeRadio.setChecked(true);
				break;
			case R.id.wonderful_sharj_type_container:
				wonderfulTypeRadio.setChecked(true);
				break;
		}
	}

	@SuppressLint("RestrictedApi")
	public void applyOperatorTheme(Operator2 operator) {
		currentTheme = operator.getOperatorId();
		setTheme(currentTheme.getStyleRes());
		applyStatusBarColor(currentTheme.getPrimaryDarkColor());

		// The negative attribute matches "not checked": unchecked radios are gray and checked ones
		// use the theme accent.
		ColorStateList radioButtonColor = new ColorStateList(new int[][]{
			{-android.R.attr.state_checked}, // uncheckedItem
			{android.R.attr.state_checked} // checkedItem
		},
			new int[]{Color.GRAY, currentTheme.getAccentColor()}
		);

		myNumberRadio.setSupportButtonTintList(radioButtonColor);
		normalTypeRadio.setSupportButtonTintList(radioButtonColor);
		wonderfulTypeRadio.setSupportButtonTintList(radioButtonColor);
		irancellRadio.setSupportButtonTintList(radioButtonColor);
		hamrahAvalRadio.setSupportButtonTintList(radioButtonColor);
		rightelRadio.setSupportButtonTintList(radioButtonColor);
		anyNumberRadio.setSupportButtonTintList(radioButtonColor);

		titleTxt.setBackgroundResource(currentTheme.getBackgroundColorRes());
		sharjTypeSubtitleTxt.setBackgroundResource(currentTheme.getFormHeaderColorRes());
		phoneNumberSubtitleTxt.setBackgroundResource(currentTheme.getFormHeaderColorRes());
		operatorSubtitleTxt.setBackgroundResource(currentTheme.getFormHeaderColorRes());

		sharjTypeSubtitleTxt.setTextColor(currentTheme.getTextColor());
		phoneNumberSubtitleTxt.setTextColor(currentTheme.getTextColor());
		operatorSubtitleTxt.setTextColor(currentTheme.getTextColor());

		mainScroll.setBackgroundResource(currentTheme.getBackgroundColorRes());
		okBtn.setBackground(currentTheme.getButtonDrawable());
		okBtn.setTextColor(currentTheme.getTextColor());

		// The phone and payment controllers recolour their own views.
		chargeSession.applyTheme(currentTheme);
		paymentForm.applyColors(currentTheme);

		getWindow().setNavigationBarColor(currentTheme.getPrimaryDarkColor());
	}

	public void applyStatusBarColor(int color) {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	/**
	 * Hides the keyboard first, then shows only the first failure: the phone number when "any
	 * number" is checked, otherwise the payment check.
	 */
	public boolean validateForm() {
		UiUtils.hideKeyboard(this, mainScroll);
		if (anyNumberRadio.isChecked()) {
			// A non-null result is treated as the message to show, so null means the number
			// passed.
			String validationResult = chargeSession.getFormattedPhoneNo();
			if (validationResult != null) {
				UiUtils.showColoredMessage(mainScroll, validationResult, currentTheme);
				return false;
			}
		}
		String paymentError = paymentForm.getValidationError(false);
		if (paymentError != null) {
			UiUtils.showColoredMessage(mainScroll, paymentError, currentTheme);
			return false;
		}
		return true;
	}

	// conditional change to show/hide different fields according to select values
	@Override
	public void onCheckedChanged(CompoundButton radioButton, boolean isChecked)
	{
		// Unchecked events are ignored; this is what stops the setChecked(false) calls below from
		// starting further work.
		if (isChecked) {
			// Every radio that gets this listener must carry one of the three tags "PhoneNumMode",
			// "SharjType" or "Operator"; a null tag would make the string switch throw.
			String radioGroupSign = (String) radioButton.getTag();

			switch (radioGroupSign) {
				case "PhoneNumMode":
					// Unchecks the group's previous radio before the new id is stored in
					// phoneNumberModeSelection.
					RadioButton radio1 = findViewById(phoneNumberModeSelection);
					radio1.setChecked(false);
					if (radioButton.getId() == R.id.any_number_radio) {
						phoneNumberInclude.setVisibility(View.VISIBLE);
						chargeSession.setContainerVisibility(View.VISIBLE);
					} else {
						phoneNumberInclude.setVisibility(View.GONE);
						chargeSession.setContainerVisibility(View.GONE);
					}
					phoneNumberModeSelection = radioButton.getId();
					break;
				case "SharjType":
					RadioButton radio2 = findViewById(sharjTypeSelection);
					radio2.setChecked(false);
					sharjTypeSelection = radioButton.getId();
					break;
				case "Operator":
					RadioButton radio3 = findViewById(operatorSelection);
					radio3.setChecked(false);
					// visibility rules (cases)
					if (radioButton.getId() == R.id.irancell_operator_radio) {
						sharjTypeSubtitleTxt.setVisibility(View.VISIBLE);
						sharjTypeContainer.setVisibility(View.VISIBLE);
						anyNumberContainer.setVisibility(View.VISIBLE);
						myNumberContainer.setVisibility(View.VISIBLE);
					} else {
						sharjTypeSubtitleTxt.setVisibility(View.GONE);
						sharjTypeContainer.setVisibility(View.GONE);
						anyNumberContainer.setVisibility(View.GONE);
						myNumberContainer.setVisibility(View.GONE);
						// For other operators both number options are hidden, and "any number" is
						// forced so its branch above shows the phone field.
						anyNumberRadio.setChecked(true);
					}
					operatorSelection = radioButton.getId();

					// change user interface according to select operator
					switch (operatorSelection) {
						case R.id.irancell_operator_radio:
							chargeSession.setOperator(SimOperators.Operator.IRANCELL);
							applyOperatorTheme(Operator2.Irancell);
							paymentForm.setSupportEnabled(true);
							break;
						case R.id.hamrah_aval_operator_radio:
							chargeSession.setOperator(SimOperators.Operator.HAMRAHAVAL);
							applyOperatorTheme(Operator2.HamrahAval);
							paymentForm.setSupportEnabled(false);
							break;
						case R.id.rightel_operator_radio:
							chargeSession.setOperator(SimOperators.Operator.RIGHTEL);
							applyOperatorTheme(Operator2.Rightel);
							paymentForm.setSupportEnabled(true);
							break;
					}
					break;
			}
		}
	}

	public void onClick_OK(View okBtn)
	{
		// With the SUPPORT gateway, the gateway dialog runs first, its callback then runs the
		// USSD-language check, and only then is the preset saved; other gateways save at once with
		// no language check.
		if (validateForm()) {
			Callback submitCharge = () -> submitCharge();
			if (paymentForm.getSelectedGateway() == PaymentController.GatewayType.SUPPORT) {
				DialogLauncher.showGatewayDialog(this, this::startActivityForResult, resultHandler,
					currentTheme, () -> confirmThenSubmit(submitCharge));
			} else {
				submitCharge.invoke();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order below matters: listeners and the three selection ids must be set, and both
		// controllers built, before restoreSelection, because the setChecked calls it replays go
		// through onCheckedChanged.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_charge_config);

		// Initialize views
		phoneNumberInclude = findViewById(R.id.fast_shj_phone_no_input_include);
		sharjTypeContainer = findViewById(R.id.sharj_type_container);
		anyNumberContainer = findViewById(R.id.any_number_radio_container);
		myNumberContainer = findViewById(R.id.my_number_radio_container);
		mainScroll = findViewById(R.id.main_layout);
		ViewGroup paymentContainer = findViewById(R.id.payment_root_layout);
		sharjTypeSubtitleTxt = findViewById(R.id.sharj_type_subtitle_txt);
		operatorSubtitleTxt = findViewById(R.id.operator_subtitle_txt);
		phoneNumberSubtitleTxt = findViewById(R.id.phone_number_subtitle_txt);
		titleTxt = findViewById(R.id.fast_sharj_config_title_txt);
		okBtn = findViewById(R.id.ok_btn);
		irancellRadio = findViewById(R.id.irancell_operator_radio);
		hamrahAvalRadio = findViewById(R.id.hamrah_aval_operator_radio);
		rightelRadio = findViewById(R.id.rightel_operator_radio);
		myNumberRadio = findViewById(R.id.my_number_radio);
		anyNumberRadio = findViewById(R.id.any_number_radio);
		normalTypeRadio = findViewById(R.id.normal_type_radio);
		wonderfulTypeRadio = findViewById(R.id.wonderful_sharj_type_radio);

		// Set click listeners for interactive views
		findViewById(R.id.irancell_operator_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
		findViewById(R.id.hamrah_aval_operator_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
		findViewById(R.id.rightel_operator_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
		findViewById(R.id.my_number_radio_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
		findViewById(R.id.any_number_radio_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
		findViewById(R.id.normal_type_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
		findViewById(R.id.wonderful_sharj_type_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);

		// Set check change listeners for radio buttons
		anyNumberRadio.setOnCheckedChangeListener(this);
		myNumberRadio.setOnCheckedChangeListener(this);
		normalTypeRadio.setOnCheckedChangeListener(this);
		wonderfulTypeRadio.setOnCheckedChangeListener(this);
		irancellRadio.setOnCheckedChangeListener(this);
		hamrahAvalRadio.setOnCheckedChangeListener(this);
		rightelRadio.setOnCheckedChangeListener(this);

		// Initialize selections
		phoneNumberModeSelection = R.id.my_number_radio;
		sharjTypeSelection = R.id.normal_type_radio;
		operatorSelection = R.id.irancell_operator_radio;

		// Initialize phone input controller
		chargeSession = new PhoneNoInputController(
			phoneNumberInclude,
			this,
			8,
			true,
			true,
			SimOperators.Operator.IRANCELL,
			SimpleFormTheme.Irancell,
			this::startActivityForResult
		);
		chargeSession.setupListeners();
		// The phone controller's permission request is registered with the shared resultHandler.
		resultHandler.register(chargeSession.buildPermissionRequest());

		// payment section
		paymentForm = new PaymentController(
			paymentContainer, this, this::startActivityForResult, resultHandler, false, true,
			true, AppSettings.getFastChargeGateway(), null);
		paymentForm.bindViews();
		// the "my number" option is only enabled while the SUPPORT gateway is selected
		paymentForm.getGatewaySubject().subscribe(this::onModeChanged);
		if (AppSettings.getFastChargeGateway() != PaymentController.GatewayType.SUPPORT) {
			myNumberRadio.setEnabled(false);
			myNumberContainer.setEnabled(false);
			findViewById(R.id.my_number_radio_txt).setEnabled(false);
		}
		restoreSelection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the payment form's one-time password when the activity is destroyed.
		paymentForm.clearOtp();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The typed number is saved under the "FastSharjConfigPhone" key on every pause.
		SharedPreferences share = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		chargeSession.saveState("FastSharjConfigPhone", editor);
		editor.apply();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SharedPreferences share = getPreferences(MODE_PRIVATE);
		// onResume runs after onCreate, so this restore is applied on top of the number that
		// restoreSelection took from the saved order.
		chargeSession.restoreState("FastSharjConfigPhone", share, Operator2.Irancell);
	}

	/**
	 * With no saved preset, the defaults from onCreate stay. setOperator and applyOperatorTheme
	 * are called directly here because checking a radio that is already checked fires no change
	 * event. The charge type is restored only for the first operator, and a phone number of "1"
	 * selects "my number".
	 */
	void restoreSelection() {
		ChargeOrder saved = FastChargeController.getStore().getConfig();
		if (saved != null) {
			switch (saved.getOperator()) {
				case Irancell:
					irancellRadio.setChecked(true);
					chargeSession.setOperator(SimOperators.Operator.IRANCELL);
					break;
				case HamrahAval:
					hamrahAvalRadio.setChecked(true);
					chargeSession.setOperator(SimOperators.Operator.HAMRAHAVAL);
					break;
				case Rightel:
					rightelRadio.setChecked(true);
					chargeSession.setOperator(SimOperators.Operator.RIGHTEL);
					break;
			}
			applyOperatorTheme(saved.getOperator());
			if (saved.getOperator() == Operator2.Irancell) {
				switch (saved.getType()) {
					case Direct_Normal:
						normalTypeRadio.setChecked(true);
						break;
					case Direct_Wonderful:
						wonderfulTypeRadio.setChecked(true);
						break;
				}
			}
			if (!saved.getPhoneNumber().equals("1")) {
				anyNumberRadio.setChecked(true);
				chargeSession.setContainerVisibility(View.VISIBLE);
				chargeSession.setPhoneNo(saved.getPhoneNumber());
			} else
				myNumberRadio.setChecked(true);
			// re-select the previously used card
			String savedCard = saved.getBankCardId();
			// Refills the card field only when the saved order carries a card id.
			if (savedCard != null) paymentForm.setCardNumber(savedCard);
		}
	}
}
