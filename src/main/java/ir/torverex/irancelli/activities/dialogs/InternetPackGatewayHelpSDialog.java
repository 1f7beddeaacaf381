/*
 * Explains why small card payments for internet packs can fail and offers three ways out. The left
 * button dials an operator-specific USSD code once CALL_PHONE is granted, the center button opens
 * NewChargeActivity to add credit, and the right button goes back. The operator, passed by name in
 * the operator extra, picks both the USSD code and the color of the wait message.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.NewChargeActivity;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.Operator2;

public class InternetPackGatewayHelpSDialog extends SimpleDialog {
    private Operator2 operator;

    @Override
    protected int getBodyTextStyle() {
        return 1;
    }

    @Override
    protected int getButtonCount() {
        return 3;
    }

    @Override
    protected int getTextGravity() {
        return 5;
    }

    @Override
    protected String getBodyText() {
        return "متاسفانه تعدادی از بانک ها نظیر سپه، صادرات و تجارت و... خرید با مبالغ پایین\u200cتر از ۵ یا ۱۰ هزار تومان را محدود کرده اند " +
                "اگر هنگام خرید با خطای 'بانک صادر کننده کارت پاسخ نمی\u200cدهد'، 'تراکنش غیر مجاز' یا محدودیت در مبلغ خرید مواجه شدید، مطمئن شوید " +
                "رمز دوم شما صحیح و کارت یا حساب شما مسدود نشده باشد. حال سه راه پیش روی شماست:\n\n" +
                "۱) بسته گران تری را انتخاب نمایید.\n" +
                "۲) یا از کارت بانک دیگری استفاده کنید.(مثلا بانک ملت)\n" +
                "۳) یا با فشردن کلید 'افزایش اعتبار'(پایین) بیش از ۵ یا ۱۰ هزار تومان حسابتان را شارژ نمایید و سپس با فشردن کلید 'پشتیبان' اقدام به فعالسازی بسته از اعتبارتان نمایید. " +
                "از مابقی اعتبار می\u200cتوانید برای مکالمه، پیامک یا خرید های آتی خود استفاده نمایید.\n\n" +
                "### درگاه پشتیبان توسط ما پشتیبانی نمی\u200cشود لطفا فقط در مواقع ضروری استفاده نمایید.";
    }

    @Override
    protected String getLeftBtnText() {
        return "پشتیبان";
    }

    @Override
    protected String getCenterBtnText() {
        return "افزایش اعتبار";
    }

    @Override
    protected String getTitleText() {
        return "راهنما";
    }

    @Override
    protected String getRightBtnText() {
        return "بازگشت";
    }

    @Override
    protected int getBodyTextSize() {
        return 14;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs; valueOf throws if the extra is missing or names no
        // Operator2 constant.
        operator = Operator2.valueOf(getIntent().getStringExtra("operator"));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void finishWithLeft() {
        final String ussdCode;
        // Rightel dials *142*1*1 and HamrahAval dials *100; every other operator falls back to
        // *555*5.
        if (operator == Operator2.Rightel)
            ussdCode = "*142*1*1";
        else if (operator == Operator2.HamrahAval)
            ussdCode = "*100";
        else
            ussdCode = "*555*5";
        // The dial runs only from the permission callback, and only with a true result, so
        // refusing CALL_PHONE means nothing is dialed.
        createPermissionRequest(Manifest.permission.CALL_PHONE, R.color.Dark, (activity, result) -> showWaitThenDial(ussdCode, activity, result));
    }

    private void showWaitThenDial(String ussdCode, Activity activity, boolean result) {
        // On a grant, a wait message shows in the operator's colors, the support event is logged
        // at once, and the code is sent 4000 ms later through a Handler on the current thread's
        // looper.
        if (result) {
            UiUtils.showColoredMessage(bodyTxt.getRootView(), "چند لحظه صبر نمایید...", operator.getOperatorId());
            new Handler().postDelayed(() -> dialNumber(ussdCode), 4000L);
            Analytics.logEvent(Analytics.Event.InternetP_support2);
        }
    }

    private void dialNumber(String ussdCode) {
        sendUssd(ussdCode);
    }

    @Override
    protected void finishWithCenter() {
        // The extra key here is Operator with a capital O, not the lowercase operator key this
        // dialog reads.
        Intent intent = new Intent(this, NewChargeActivity.class);
        intent.putExtra("Operator", operator.name());
        startActivity(intent);
        Analytics.logEvent(Analytics.Event.InternetP_IncrCredit);
    }
}
