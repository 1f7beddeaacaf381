/*
 * A dialog-style activity that lets the user pick how to pay for an internet pack: one of two
 * gateways, or a no-gateway fallback. start() packs the theme, SIM details and purchase data into
 * intent extras, and onCreate reads the theme and SIM details back with enum valueOf. The three
 * radio buttons sit in separate clickable layouts, so onCheckedChanged keeps only one checked by
 * hand, using checkedId, and sets gateway and the texts to match. The buy button calls
 * submitPurchase, which either sends a PurchaseRequest or starts PaymentLauncher, then logs the
 * choice; results from launched screens come back through onActivityResult to resultHandler.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.ChargeTheme;
import ir.torverex.irancelli.core.HelpLauncher;
import ir.torverex.irancelli.core.PaymentLauncher;
import ir.torverex.irancelli.core.PurchaseRequest;
import ir.torverex.irancelli.core.PurchaseRequest.Gateway;
import ir.torverex.irancelli.core.PurchaseRequest.ServiceType;
import ir.torverex.irancelli.results.ActivityResultHelper;
import ir.torverex.irancelli.callbacks.IntentLauncher;
import ir.torverex.irancelli.telephony.Operator;
import ir.torverex.irancelli.telephony.SimCard;
import ir.torverex.irancelli.telephony.SimCard.SimType;

public class UssdGatewaySelectorDialog extends TimedCallbackActivity implements CompoundButton.OnCheckedChangeListener {
    private AppCompatRadioButton upRadio;
    private AppCompatRadioButton potRadio;
    private TextView noteText;
    private TextView warningText;
    private Button buyButton;
    private Button helpButton;
    /**
     * A null value means the no-gateway option is selected, which makes submitPurchase start the
     * PaymentLauncher flow instead of building a PurchaseRequest.
     */
    private Gateway gateway;
    private SimType simType;
    private ChargeTheme theme;
    private AppCompatRadioButton noGatewayRadio;
    private Operator operator;
    /**
     * View id of the radio button that is currently checked; onCheckedChanged unchecks it by
     * casting findViewById to RadioButton, so it must always hold the id of a radio button in this
     * layout.
     */
    private int checkedId;
    private ActivityResultHelper resultHandler;

    /**
     * A tap anywhere on a wrapping layout checks its radio button, and that runs onCheckedChanged;
     * other view ids are ignored.
     */
    public void OnClick_LayoutOfRadioBtn(View view) {
        switch (view.getId()) {
            case R.id.layoutOfRadioUp:
                upRadio.setChecked(true);
                break;
            case R.id.layoutOfRadioPotlot:
                potRadio.setChecked(true);
                break;
            case R.id.layoutOfRadioNoGateway:
                noGatewayRadio.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started with startActivityForResult, by the help and payment
        // launchers, are handed to the same helper that submitPurchase gives PaymentLauncher.
        resultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Only checking is handled, so the setChecked(false) call below re-enters this listener
        // with isChecked false and does nothing; buttons whose tag is not the string "SimType" are
        // also ignored.
        if (isChecked && "SimType".equals(buttonView.getTag())) {
            // The radio buttons sit in separate layouts, so the previous one is unchecked by hand
            ((RadioButton) findViewById(checkedId)).setChecked(false);
            switch (buttonView.getId()) {
                case R.id.rdo_noGateway:
                    // With no gateway set, submitPurchase takes the PaymentLauncher path and logs
                    // "RaM" as the gateway name.
                    gateway = null;
                    warningText.setText("تنها در صورتی از این درگاه استفاده کنید که درگاه اصلی دچار قطعی موقت شده باشد یا برای کارت بانکی شما محدودیت در مبلغ خرید داشته باشد.\n\nدر این روش تمام مراحل مربوط به خرید را می‌بایست مجددا از اول طی کنید.");
                    warningText.setVisibility(View.VISIBLE);
                    noteText.setText("توجه: پرداخت از طریق این درگاه فقط با سیم‌کارت‌های ایرانسل و رایتل امکان پذیر است اما بسته همراه اولی نیز می‌توان خرید.");
                    noteText.setVisibility(View.VISIBLE);
                    break;
                case R.id.rdo_up:
                    gateway = Gateway.Up;
                    // TdLte SIMs get no warning here, the same rule onCreate applies.
                    if (simType == SimType.TdLte)
                        warningText.setVisibility(View.GONE);
                    else
                        warningText.setText("در صورت مشاهده خطای 'بانک صادر کننده کارت پاسخ نمی‌دهد' کلید 'راهنما' را بفشارید.");

                    noteText.setVisibility(View.GONE);
                    break;
                case R.id.rdo_pot:
                    gateway = Gateway.Pot;
                    if (simType == SimType.TdLte)
                        warningText.setVisibility(View.GONE);
                    else
                        warningText.setText("در صورت مشاهده خطای 'بانک صادر کننده کارت پاسخ نمی‌دهد' کلید 'راهنما' را بفشارید.");
                    warningText.setText("در صورت مشاهده خطای 'بانک صادر کننده کارت پاسخ نمی‌دهد' کلید 'راهنما' را بفشارید.");
                    noteText.setText("توجه: پرداخت از طریق این درگاه فقط با سیم‌کارت‌های ایرانسل و همراه اول امکان پذیر است اما بسته رایتلی نیز می‌توان خرید.");
                    noteText.setVisibility(View.VISIBLE);
                    break;
            }

            // Saved after the switch so the next selection unchecks this button.
            checkedId = buttonView.getId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ussd_gateway_selector);
        buyButton = findViewById(R.id.btn_buy);
        helpButton = findViewById(R.id.btn_help);
        upRadio = findViewById(R.id.rdo_up);
        potRadio = findViewById(R.id.rdo_pot);
        noGatewayRadio = findViewById(R.id.rdo_noGateway);
        warningText = findViewById(R.id.text_warning);
        noteText = findViewById(R.id.text_note);
        RelativeLayout layoutOfRadioUp = findViewById(R.id.layoutOfRadioUp);
        RelativeLayout layoutOfRadioPot = findViewById(R.id.layoutOfRadioPotlot);
        RelativeLayout layoutOfRadioNoGateway = findViewById(R.id.layoutOfRadioNoGateway);
        layoutOfRadioUp.setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        layoutOfRadioPot.setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        layoutOfRadioNoGateway.setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        upRadio.setOnCheckedChangeListener(this);
        potRadio.setOnCheckedChangeListener(this);
        noGatewayRadio.setOnCheckedChangeListener(this);
        // Enum valueOf throws if an extra is missing or matches no constant, so this activity
        // needs the extras that start() writes.
        operator = SimCard.Carrier.valueOf(getIntent().getStringExtra("operator")).toOperator();
        simType = SimType.valueOf(getIntent().getStringExtra("simType"));
        theme = ChargeTheme.valueOf(getIntent().getStringExtra("ircTheme"));
        applyTheme(theme);
        // Sets the screen up the same way the rdo_up branch of onCheckedChanged does, so a
        // purchase made without touching the radios uses Gateway.Up.
        if (simType == SimType.TdLte)
            warningText.setVisibility(View.GONE);
        else
            warningText.setText("در صورت مشاهده خطای 'بانک صادر کننده کارت پاسخ نمی‌دهد' کلید 'راهنما' را بفشارید.");

        noteText.setVisibility(View.GONE);
        checkedId = R.id.rdo_up;
        gateway = Gateway.Up;
        buyButton.setOnClickListener(view -> submitPurchase());
        // TdLte SIMs lose the help button and its label, so openHelp can only be reached for other
        // SIM types.
        if (simType == SimType.TdLte) {
            helpButton.setVisibility(View.GONE);
            findViewById(R.id.tv_profview_help).setVisibility(View.GONE);
        } else {
            helpButton.setOnClickListener(view -> openHelp());
        }
        // Created before the user can press buy, because submitPurchase and onActivityResult both
        // use it.
        resultHandler = new ActivityResultHelper(this);
    }

    @SuppressLint("RestrictedApi")
    private void applyTheme(final ChargeTheme theme) {
        // The first state set that matches wins: an unchecked button matches -state_checked and is
        // gray, and a checked one gets the theme accent.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.GRAY, theme.getAccentColor()}
        );
        ((TextView) findViewById(R.id.titleTextView)).setBackgroundColor(theme.getHeaderColor());
        upRadio.setSupportButtonTintList(colorStateList);
        potRadio.setSupportButtonTintList(colorStateList);
        noGatewayRadio.setSupportButtonTintList(colorStateList);
        buyButton.setBackgroundResource(theme.getButtonBackgroundRes());
        helpButton.setBackgroundResource(theme.getButtonBackgroundRes());
    }

    private void openHelp() {
        // Passing startActivityForResult makes the help screen's result return through
        // onActivityResult.
        HelpLauncher.open(this, this::startActivityForResult, theme, operator);
        Analytics.log(Analytics.Event.InternetP_Gateway_Help);
    }

    private void submitPurchase() {
        // Purchase data is read from the extras at click time; start() always writes InternetPack,
        // and any other service type does nothing here.
        ServiceType serviceType = ServiceType.valueOf(getIntent().getStringExtra("serviceType"));
        String packId = getIntent().getStringExtra("packId");
        String phoneNo = getIntent().getStringExtra("phoneNo");
        String cardNo = getIntent().getStringExtra("cardNo");
        String gatewayName;
        if (serviceType == ServiceType.InternetPack) {
            // No gateway: PaymentLauncher is given the result helper and a fallback lambda that
            // launches "*4" with the ussd_not_available string id.
            if (gateway == null) {
                gatewayName = "RaM";
                PaymentLauncher.launch(
                        this, this::startActivityForResult, resultHandler, theme,
                        () -> PaymentLauncher.launch(this, "*4", Integer.valueOf(R.string.ussd_not_available))
                );
            } else {
                // A gateway was chosen, so a request is built from it and the extras and sent.
                new PurchaseRequest(gateway, serviceType, packId, phoneNo, cardNo).send(this);
                gatewayName = gateway.name();
            }
            // Logged once per buy click in both branches, for example with "Up" for Gateway.Up or
            // "RaM" when no gateway is chosen.
            Analytics.Params params = new Analytics.Params();
            params.put(Analytics.Param.InternetP_Buy_Gateway, gatewayName);
            Analytics.log(Analytics.Event.InternetP_Gateway_Selected, params);
        }
    }

    /**
     * Enums are stored with name() so that onCreate's valueOf can read them back; the carrier is
     * stored under "operator" and turned into an Operator by toOperator.
     */
    public static void start(Context context, ChargeTheme theme, SimCard simCard, IntentLauncher starter, String packId, String phoneNo, String cardNo) {
        Intent intent = new Intent(context, UssdGatewaySelectorDialog.class);
        intent
                .putExtra("ircTheme", theme.name())
                .putExtra("operator", simCard.getCarrier().name())
                .putExtra("simType", simCard.getSimType().name())
                .putExtra("serviceType", ServiceType.InternetPack.name())
                .putExtra("packId", packId)
                .putExtra("phoneNo", phoneNo)
                .putExtra("cardNo", cardNo);
        // The caller's launcher decides how the intent is started, for example whether a result is
        // expected.
        starter.start(intent);
    }
}
