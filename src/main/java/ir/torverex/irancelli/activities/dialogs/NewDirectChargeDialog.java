/*
 * Collects a charge amount and bank card details for a direct Irancell charge, themed from an
 * optional intent extra, then hands a ChargeRequest to PaymentLauncher. onCreate builds the card
 * helper first, because applyTheme depends on it. It then attaches a shared ActivityResultHelper,
 * which receives every activity result through onActivityResult. The buy button checks the amount
 * before the card, and either failure shows a message and stops the purchase. onStart and onStop
 * forward to the card helper.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.CardInputHelper;
import ir.torverex.irancelli.core.ChargeTheme;
import ir.torverex.irancelli.core.PaymentLauncher;
import ir.torverex.irancelli.util.ActivityResultHelper;
import ir.torverex.irancelli.util.AppLogger;
import ir.torverex.irancelli.util.MessageUtil;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.misc.ui.ThousandsSeparatorWatcher;
import ir.torverex.irancelli.model.ChargeRequest;
import ir.torverex.irancelli.model.Operator;

import java.util.Calendar;

public class NewDirectChargeDialog extends TimedCallbackActivity
{
    private EditText amountInput;
    private LinearLayout rootLayout;
    private TextView amountLabel;

    private ChargeTheme theme;
    private ActivityResultHelper resultHandler;
    private CardInputHelper cardHelper;

    /**
     * Commas are stripped because the thousands-separator watcher inserts them. For example,
     * "12,500" parses to 12500. Any parse failure shows the invalid-amount message and returns
     * false, including empty text or a value beyond int range.
     */
    public boolean isAmountValid()
    {
        int am;
        try
        {
            am = Integer.parseInt(amountInput.getText().toString().replace(",", ""));
        }
        catch (Exception e)
        {
            MessageUtil.showMessage(rootLayout, "مبلغ وارد شده اشتباه می‌باشد.");
            return false;
        }

        // Both bounds are inclusive, so 5000 and 2500000 pass while 4999 is rejected.
        if(am < 5000 || am > 2500000)
        {
            MessageUtil.showMessage(rootLayout, "مبلغ باید بین ۵,۰۰۰ تا ۲,۵۰۰,۰۰۰ ریال باشد.");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from card input and from PaymentLauncher both come back through
        // startActivityForResult, so every result is forwarded to the shared helper after the base
        // class has handled it.
        resultHandler.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick_BuyBtn(View v)
    {
        if(!isAmountValid()) return;
        if(cardHelper.isCardNumberValid() == false){
            MessageUtil.showMessage(rootLayout, "شماره کارت بانکی صحیح نمی باشد، لطفا آن را اصلاح یا کامل نمایید.");
            return;
        }
        Analytics.logEvent(Analytics.Event.Sharj_ChargeDialog_BuyBtn_Click);

        // The amount is passed as the comma-stripped string rather than the parsed int. The
        // operator and charge type are fixed, whatever theme is shown.
        ChargeRequest request = new ChargeRequest(Operator.Irancell, "1", ChargeRequest.ChargeType.Direct_Normal, amountInput.getText().toString().replace(",", ""));
        request.setDate(Calendar.getInstance().getTime());
        request.setCardNumber(cardHelper.getCardNumber());
        PaymentLauncher.launch(this, this::startActivityForResult, resultHandler, theme, request, cardHelper.getCardDetails(), 2131034138);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_direct_charge_new);
        rootLayout = findViewById(R.id.rootLayout);
        amountInput = findViewById(R.id.amountInput);
        amountLabel = findViewById(R.id.amountLabel);
        // The default is used when the intent has no theme extra. A present extra must exactly
        // match a ChargeTheme constant name, or valueOf throws.
        theme = ChargeTheme.Irancell;

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("theme"))
        {
            theme = ChargeTheme.valueOf(intent.getStringExtra("theme"));
        }
        else AppLogger.warn("NewCustomDirectChargeD", "The input intent Of Activity is null or hasn't extra inputs.");

        // This must stay before applyTheme, which calls cardHelper methods and would fail on a
        // null field.
        cardHelper = new CardInputHelper(rootLayout, this, this::startActivityForResult, false, true, true);
        cardHelper.setUp();

        applyTheme(theme);

        // Two watchers run on the same field. One formats the input with separators, and the other
        // rewrites amountLabel from the current text after every change.
        amountInput.addTextChangedListener(new ThousandsSeparatorWatcher(amountInput));
        amountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                amountLabel.setText(NumberFormatter.formatAmount(s.toString(), true));
            }
        });

        // This is created only after cardHelper.setUp. The card helper only receives it through
        // setResultHelper, so it is not available to setUp.
        resultHandler = new ActivityResultHelper(this);
        cardHelper.setResultHelper(resultHandler);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        cardHelper.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        cardHelper.onStop();
    }

    /**
     * Colours the header, buy button, card inputs and both amount labels from the theme. The card
     * text colour comes from an app resource rather than the theme.
     */
    private void applyTheme(ChargeTheme theme)
    {
        TextView header = findViewById(R.id.headerLabel);
        Button btn = findViewById(R.id.buyBtn);
        header.setBackgroundResource(theme.getHeaderBackground());
        btn.setBackgroundResource(theme.getButtonBackground());
        cardHelper.applyTheme(theme, 2131034232);
        cardHelper.setTextColor(getResources().getColor(2131034437));
        amountLabel.setTextColor(theme.getTextColor());
        ((TextView)findViewById(R.id.currencyLabel)).setTextColor(theme.getTextColor());
    }
}
