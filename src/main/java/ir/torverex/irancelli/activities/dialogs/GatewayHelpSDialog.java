/*
 * Shows help text about low-amount bank purchase limits for the operator named in the launching
 * intent, and offers two ways out: opening NewChargeActivity to add credit, or dialling an
 * operator-specific USSD code once the call permission is granted. The operator is read once in
 * onCreate and then shared by the help text, the next action and the dial step. The remaining
 * overrides hand fixed counts and Persian button labels to the SimpleDialog base class.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ir.torverex.irancelli.activities.NewChargeActivity;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.util.MessageUtil;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.Operator;

public class GatewayHelpSDialog extends SimpleDialog
{
    /**
     * Parsed from the intent in onCreate. getHelpText, onNextClick and dialSupportCode all
     * dereference it, so it must be set before any of them runs.
     */
    private Operator operator;

    @Override
    protected void onNextClick()
    {
        Intent nextChargeActivity = new Intent(this, NewChargeActivity.class);
        // Passes the enum constant name, so the receiver can turn it back into an Operator with
        // valueOf.
        nextChargeActivity.putExtra("Operator", operator.name());
        startActivity(nextChargeActivity);
        Analytics.logEvent(Analytics.Event.InternetP_Gateway_IncrCredit);
    }

    @Override
    protected String getHelpText()
    {
        // The operator's display name is built into the text, so the text changes with the
        // operator chosen in onCreate.
        return "متاسفانه تعداد معدودی از بانک ها نظیر ملت، صادرات و تجارت و... خرید با مبالغ پایین‌تر از ۵ یا ۱۰ هزار تومان را محدود کرده اند اگر هنگام خرید با خطای 'بانک صادر کننده کارت پاسخ نمی‌دهد' یا محدودیت در مبلغ خرید مواجه شدید، ابتدا همه درگاه ها را امتحان نمایید اگر موفق نشدید مطمئن شوید رمز دوم شما صحیح و کارت یا حساب شما مسدود نشده باشد. حال سه راه پیش روی شماست:\n\n" +
                "۱) بسته گران تری را انتخاب نمایید.\n" +
                "۲) یا از کارت بانک دیگری استفاده کنید.\n" +
                "۳) یا با فشردن کلید 'افزایش اعتبار' بیش از ۵ یا ۱۰ هزار تومان حسابتان را شارژ نمایید و سپس از طریق درگاه زیر 'پشتیبان ۲' اقدام به فعالسازی بسته از اعتبارتان نمایید. از مابقی اعتبار می‌توانید برای مکالمه، پیامک یا خرید های آتی خود استفاده نمایید.\n\n" +
                "### دارندگان کارت \"بانک ملت\" برای مبالغ زیر ۱۰ هزار تومان می‌توانند از درگاه 'پشتیبان ۱' (صفحه قبل) استفاده کنند.\n\n" +
                "### برای استفاده از درگاه 'پشتیبان ۲' باید یک سیم‌کارت " + operator.getDisplayName() + " داخل گوشی و جهت تماس انتخاب شده باشد.\n\n" +
                "### درگاه پشتیبان ۲ توسط ما پشتیبانی نمی‌شود لطفا فقط در موارد ضروری استفاده نمایید.";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Enum valueOf throws if the extra is missing or does not exactly match a constant name.
        // It is assigned before super.onCreate so the field is already set if the base class's
        // setup calls the overridden methods above.
        operator = Operator.valueOf(this.getIntent().getStringExtra("operator"));
        super.onCreate(savedInstanceState);
    }

    // Dials the operator's USSD code once the call permission is granted
    @Override
    protected void dialSupportCode()
    {
        String ussd;
        // Rightel and HamrahAval each have their own code. Every other operator falls through to
        // default.
        switch (operator)
        {
            case Rightel:
                ussd = "*142*1*1";
                break;

            case HamrahAval:
                ussd = "*100";
                break;

            default:
                ussd = "*555*5";
                break;

        }

        // The callback only acts when the permission is granted. On denial nothing is shown,
        // dialled or logged.
        createPermissionRequest(Manifest.permission.CALL_PHONE, 2131034138, (activity, granted) ->
        {
            if (granted)
            {
                MessageUtil.showMessage(contentLayout.getRootView(), "چند لحظه صبر نمایید...");
                // The message is shown first and the USSD dial is delayed by 4000 ms, so the user
                // sees it before the dialler opens. The analytics event is logged immediately, not
                // after the delay.
                new Handler().postDelayed(() -> dialUssd(ussd), 4000);
                Analytics.logEvent(Analytics.Event.InternetP_Gateway_support2);
            }
        });
    }

    @Override
    protected int getStepCount()
    {
        return 5;
    }

    @Override
    protected int getStartStep()
    {
        return 1;
    }

    @Override
    protected int getAccountLength()
    {
        return 14;
    }

    @Override
    protected int getMaxAttempts()
    {
        return 3;
    }

    @Override
    protected String getActionTitle()
    {
        return "افزایش اعتبار";
    }

    @Override
    protected String getHelpLabel()
    {
        return "راهنما";
    }

    @Override
    protected String getSupportLabel()
    {
        return "پشتیبان ۲";
    }

    @Override
    protected String getBackLabel()
    {
        return "بازگشت";
    }
}
