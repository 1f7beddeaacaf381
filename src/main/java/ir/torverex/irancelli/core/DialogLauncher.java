/*
 * Builds Intents for a set of modal dialog activities, fills them with titles, body texts, themes
 * and option lists as extras, and starts them for a result under a fixed request code. Results
 * come back through ActivityResultHandler.ResultRequest objects, each pairing one of those codes
 * with a handler here that turns the numeric result code into work: sending a USSD string, logging
 * an analytics event, changing a setting, starting the phone-number flow or running a caller's
 * callback. For eight of the dialogs a build method here returns the matching ResultRequest for
 * the caller to use, while the message-charge and gateway dialogs register their own handler just
 * before launching. The class keeps no mutable state; everything needed later travels in the
 * Intent or in arguments captured by the handler lambdas.
 */
package ir.torverex.irancelli.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.CheckBox;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.BuyInternetOfflineGatewaySDialog;
import ir.torverex.irancelli.activities.dialogs.InstallApkGuideOnOreoSDialog;
import ir.torverex.irancelli.activities.dialogs.InternetPackGatewayHelpSDialog;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.callbacks.IntentLauncher;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;
import ir.torverex.irancelli.services.update.UpdateHandler;

public class DialogLauncher {

    /**
     * All twelve request codes are distinct, and each is shared by a show method and its result
     * handler: the animation dialog uses the TERMS code that buildTermsResult listens for, and the
     * emergency-credit dialog uses the DIAL_CODE code read by buildDialCodeResult. Changing a
     * value here moves both ends together, while giving two constants the same value would let two
     * dialogs' results collide.
     */
    private static final int REQUEST_CODE_CHOICE_UPDATE_VIA = 1510;
    private static final int REQUEST_CODE_CHOICE_BILL_TYPE = 1501;
    private static final int REQUEST_CODE_CHOICE_TERMS = 1509;
    private static final int REQUEST_CODE_CHOICE_OPERATOR = 1527;
    private static final int REQUEST_CODE_CHOICE_DIAL_CODE = 1507;
    private static final int REQUEST_CODE_BUY_INTERNET_OFFLINE_GATEWAY_CHOICE = 1521;
    private static final int REQUEST_CODE_QUICK_BUY_CHOICE = 1523;
    private static final int REQUEST_CODE_INTERNET_VALIDITY_CHOICE = 1504;
    private static final int REQUEST_CODE_BALANCE_CHOICE = 1505;
    private static final int REQUEST_CODE_GATEWAY_CHOICE = 1525;
    private static final int REQUEST_CODE_MESSAGE_CHARGE_CHOICE = 1526;
    private static final int REQUEST_CODE_INTERNET_PACK_GATEWAY_HELP = 1513;

    /**
     * Picks one of two body texts by updateVia.isAvailable(), then shows a green SimpleDialog
     * under REQUEST_CODE_CHOICE_UPDATE_VIA, whose result is handled by the request from
     * buildUpdateResult.
     */
    public static void showUpdateDialog(Context context, ActivityLauncher activityLauncher, UpdateHandler.UpdateVia updateVia) {
        String bodyText;
        if (updateVia.isAvailable()) {
            bodyText = "نسخه جدید ایرانسلی آماده نصب میباشد. این نسخه شامل ویژگی های جدید و ایرادات رفع شده است." +
                    "\n\n" + " لطفا با اتصال به اینترنت و لمس کلید زیر، برنامه را بروز نمایید. " +
                    "ایرانسلی از طریق بازار" + "، مایکت و پلی استور گوگل نیز قابل بروزرسانی است.";
        } else {
            bodyText = "نسخه جدید ایرانسلی آماده نصب میباشد. این نسخه شامل ویژگی های جدید و ایرادات رفع شده است." +
                    " لطفا با لمس کلید زیر، برنامه را بروز نمایید.";
        }

        Intent intent = new Intent(context, SimpleDialog.class);
        intent.putExtra("TitleText", "بروزرسانی");
        intent.putExtra("ircTheme", SimpleFormTheme.Green.name());
        intent.putExtra("LeftBtnText", "نصب بروزرسانی");
        intent.putExtra("BodyText", bodyText);
        // ButtonCount is 1 and only LeftBtnText is supplied, matching the single install action.
        intent.putExtra("ButtonCount", 1);
        activityLauncher.startForResult(intent, REQUEST_CODE_CHOICE_UPDATE_VIA);
    }

    /**
     * Offers two bill types and returns under REQUEST_CODE_CHOICE_BILL_TYPE, which
     * buildBillTypeResult pairs with handleBillTypeResult, where codes 1 and 2 are the only ones
     * acted on.
     */
    public static void showBillTypeChoice(Context context, ActivityLauncher activityLauncher) {
        Intent intent = new Intent(context, SingleChoiceListDialog.class);
        String[] texts = {"قبض دائمی ایرانسل", "قبض خدماتی"};
        String[] subtexts = {
                "فقط قبض خط دائمی ایرانسل",
                "قبوض کاغذی یا پیامک شده آب، برق، گاز، تلفن ثابت، موبایل و عوارض شهرداری"
        };
        // The titles, captions, icons and flag arrays each hold two entries in the same order, one
        // per option, so adding an option means extending all four together.
        int[] images = {R.drawable.ic_phone_android_24dp, R.drawable.ic_receipt_long_24dp};
        boolean[] separatorsInfront = {false, false};
        intent.putExtra(SingleChoiceListDialog.titlesExtra, texts);
        intent.putExtra(SingleChoiceListDialog.captionsExtra, subtexts);
        intent.putExtra(SingleChoiceListDialog.iconResArrExtra, images);
        // The local array named separatorsInfront is what fills comingSoonArrExtra; both of its
        // values are false.
        intent.putExtra(SingleChoiceListDialog.comingSoonArrExtra, separatorsInfront);
        intent.putExtra(SingleChoiceListDialog.titleExtra, "پرداخت قبض");
        intent.putExtra(SingleChoiceListDialog.themeExtra, SimpleFormTheme.Yellow.name());
        intent.putExtra(SingleChoiceListDialog.captionExtra, "لطفا نوع قبض را انتخاب نمایید:");
        activityLauncher.startForResult(intent, REQUEST_CODE_CHOICE_BILL_TYPE);
    }

    public static void showBuyInternetOfflineGateway(Context context, ActivityLauncher activityLauncher, SimpleFormTheme irancellTheme) {
        Intent intent = new Intent(context, BuyInternetOfflineGatewaySDialog.class);
        intent.putExtra("ircTheme", irancellTheme.name());
        activityLauncher.startForResult(intent, REQUEST_CODE_BUY_INTERNET_OFFLINE_GATEWAY_CHOICE);
    }

    /**
     * Asks a two-button question under REQUEST_CODE_CHOICE_TERMS, the code that buildTermsResult
     * routes to handleTermsConfirm.
     */
    public static void showAnimationDisableDialog(Context context, ActivityLauncher activityLauncher) {
        final Intent intent = new Intent(context, SimpleDialog.class);
        intent.putExtra("TitleText", "عدم نمایش انیمیشن");
        intent.putExtra("ircTheme", SimpleFormTheme.Yellow.name());
        intent.putExtra("LeftBtnText", "خیر");
        intent.putExtra("RightBtnText", "بله");
        intent.putExtra("BodyText", "آیا مایلید جهت دسترسی سریع به منوی اصلی برنامه، انیمیشن ابتدای برنامه را غیر فعال کنید؟" +
                "\n\n" +
                "جهت فعال سازی دوباره آن میتوانید به تنظیمات برنامه رجوع کنید.");
        activityLauncher.startForResult(intent, REQUEST_CODE_CHOICE_TERMS);
    }

    /**
     * Lists three operators under REQUEST_CODE_CHOICE_OPERATOR; buildSimSelectionResult sends the
     * result to handleOperatorChoice, which decodes codes 1 to 3 as Irancell, HamrahAval and
     * Rightel.
     */
    public static void showLineNumberChoice(Context context, ActivityLauncher activityLauncher) {
        Intent intent = new Intent(context, SingleChoiceListDialog.class);
        String[] texts = {"ایرانسل", "همراه اول", "رایتل"};
        intent.putExtra(SingleChoiceListDialog.titlesExtra, texts);
        // 17 is the value of Gravity.CENTER (CENTER_VERTICAL 16 plus CENTER_HORIZONTAL 1); the
        // other list dialogs pass the same literal.
        intent.putExtra(SingleChoiceListDialog.gravityExtra, 17);
        intent.putExtra(SingleChoiceListDialog.titleExtra, "شماره خط خودم");
        intent.putExtra(SingleChoiceListDialog.themeExtra, SimpleFormTheme.BlueGreen.name());
        intent.putExtra(SingleChoiceListDialog.captionExtra, "میتوانید شماره خطوط خودتان را برای دسترسی سریعتر ذخیره نمایید:");
        activityLauncher.startForResult(intent, REQUEST_CODE_CHOICE_OPERATOR);
    }

    /**
     * Launched under REQUEST_CODE_CHOICE_DIAL_CODE; when it returns Activity.RESULT_OK,
     * handleDialCodeConfirm sends the USSD string "*815".
     */
    public static void showEmergencyCreditDialog(Context context, ActivityLauncher activityLauncher) {
        final Intent intent = new Intent(context, SimpleDialog.class);
        intent.putExtra("TitleText", "شارژ اضطراری");
        intent.putExtra("ircTheme", SimpleFormTheme.Yellow.name());
        intent.putExtra("LeftBtnText", "دریافت شارژ");
        intent.putExtra("ButtonCount", 1);
        intent.putExtra("BodyText",
                "زمانی که سریعا نیازمند خرید شارژ هستید اما به هر دلیلی قادر به پرداخت پول نیستید به صورت رایگان شارژ اضطراری دریافت کنید." +
                        "\n\n" +
                        "دقت کنید که هر بار می\u200cتوانید ۵۰۰ تومان شارژ اضطراری بگیرید و مبلغ آن به علاوه ۵۰ تومان هزینه تراکنش در خرید شارژ بعدی، از حساب شما کسر خواهد شد." +
                        " در ضمن برای استفاده از این قابلیت بایستی حداقل ۳ ماه مشترک ایرانسل بوده باشید."
        );
        activityLauncher.startForResult(intent, REQUEST_CODE_CHOICE_DIAL_CODE);
    }

    /**
     * A one-button dialog under REQUEST_CODE_QUICK_BUY_CHOICE; buildQuickBuyResult pairs that code
     * with onNoOp, so whatever it returns is consumed without action.
     */
    public static void showQuickBuyDialog(Context context, ActivityLauncher activityLauncher) {
        final Intent intent = new Intent(context, SimpleDialog.class);
        intent.putExtra("TitleText", "خرید شارژ سریع");
        intent.putExtra("ircTheme", SimpleFormTheme.Yellow.name());
        intent.putExtra("ButtonCount", 1);
        intent.putExtra("LeftBtnText", "بازگشت");
        // Gravity.CENTER is the same value 17 that the list dialogs pass as a literal.
        intent.putExtra("TextGravity", Gravity.CENTER);
        intent.putExtra("BodyText",
                "خرید شارژ از این سریعتر؟ بدون وقفه در مکالماتت ۷ ثانیه ای شارژ بخر!" +
                        "\n\n" +
                        "این فقط آموزش بود برای خرید واقعی مجددا کلید رو بکشید بالا.");
        activityLauncher.startForResult(intent, REQUEST_CODE_QUICK_BUY_CHOICE);
    }

    /**
     * Both enums go in as name() strings, so a null theme or operator throws NullPointerException
     * before anything is launched.
     */
    public static void showPackGatewayHelp(Context context, ActivityLauncher activityLauncher, SimpleFormTheme irancellTheme, Operator2 operatorSettings) {
        Intent intent = new Intent(context, InternetPackGatewayHelpSDialog.class);
        intent.putExtra("ircTheme", irancellTheme.name());
        intent.putExtra("operator", operatorSettings.name());
        activityLauncher.startForResult(intent, REQUEST_CODE_INTERNET_PACK_GATEWAY_HELP);
    }

    /**
     * Registers the handler for REQUEST_CODE_MESSAGE_CHARGE_CHOICE before launching, so a result
     * under that code reaches onMessageChargeConfirm with doOnNeutralSelection captured.
     */
    public static void showMessageChargeDialog(Context context, ActivityLauncher activityLauncher,
                                               ActivityResultHandler resultHandler, SimpleFormTheme irancellTheme, Callback doOnNeutralSelection) {
        resultHandler.register(new ActivityResultHandler.ResultRequest(REQUEST_CODE_MESSAGE_CHARGE_CHOICE,
                (activity, resultCode, data) -> onMessageChargeConfirm(doOnNeutralSelection, activity, resultCode, data)));
        Intent intent = new Intent(context, SimpleDialog.class);
        intent.putExtra("TitleText", "پرداخت قبض پیامکی");
        intent.putExtra("ircTheme", irancellTheme.name());
        intent.putExtra("ButtonCount", 2);
        intent.putExtra("LeftBtnText", "بازگشت");
        intent.putExtra("RightBtnText", "دریافت");
        intent.putExtra("TextGravity", Gravity.CENTER);
        intent.putExtra("BodyText",
                "در صورتی که قبض به شما پیامک شده است (قبض کاغذی نیست) ابتدا محتوای پیامک قبض را کپی کنید سپس کلید 'دریافت' را بفشارید تا شناسه های قبض به صورت خودکار خوانده و جایگذاری بشوند.");
        activityLauncher.startForResult(intent, REQUEST_CODE_MESSAGE_CHARGE_CHOICE);
    }

    /**
     * Not started for a result: the Intent goes through IntentLauncher.start with no request code,
     * and the update file path travels as the updateFilePathExtra string.
     */
    public static void showInstallApkGuide(Context context, String updateFilePath,
                                           boolean startNewTask, IntentLauncher intentLaunch) {
        final Intent intent = new Intent(context, InstallApkGuideOnOreoSDialog.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is not
        // an Activity; setFlags replaces any existing flags, and this Intent is fresh.
        if (startNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("updateFilePathExtra", updateFilePath);
        intentLaunch.start(intent);
    }

    /**
     * Three options under REQUEST_CODE_INTERNET_VALIDITY_CHOICE; buildSubscriptionResult routes
     * them to handleSubscriptionSelection, which maps codes 1 to 3 to three USSD strings.
     */
    public static void showInternetValidityChoice(Context context, ActivityLauncher activityLauncher) {
        Intent intent = new Intent(context, SingleChoiceListDialog.class);
        String[] texts = {"خلاصه", "با جزئیات", "حساب چند کاربره"};
        intent.putExtra(SingleChoiceListDialog.titlesExtra, texts);
        intent.putExtra(SingleChoiceListDialog.gravityExtra, 17);
        intent.putExtra(SingleChoiceListDialog.titleExtra, "اعتبار اینترنت");
        intent.putExtra(SingleChoiceListDialog.themeExtra, SimpleFormTheme.Yellow.name());
        intent.putExtra(SingleChoiceListDialog.captionExtra, "لطفاً نوع مانده اعتبار اینترنت را انتخاب کنید:");
        activityLauncher.startForResult(intent, REQUEST_CODE_INTERNET_VALIDITY_CHOICE);
    }

    /**
     * Eight options under REQUEST_CODE_BALANCE_CHOICE, decoded by handleBalanceSelection, which
     * handles codes 1 to 8, as many as there are entries in texts.
     */
    public static void showBalanceChoice(Context context, ActivityLauncher activityLauncher) {
        Intent intent = new Intent(context, SingleChoiceListDialog.class);
        String[] texts = {"مانده اصلی", "صورتحساب خط دائمی", "ریز کارکرد", "مانده بسته پیشنهادی",
                "مانده بسته مکالمه و پیامک", "مانده بوم", "مانده بوم +", "مانده حساب چندکاربره"};
        intent.putExtra(SingleChoiceListDialog.titlesExtra, texts);
        intent.putExtra(SingleChoiceListDialog.gravityExtra, 17);
        intent.putExtra(SingleChoiceListDialog.titleExtra, "صورتحساب");
        intent.putExtra(SingleChoiceListDialog.themeExtra, SimpleFormTheme.Yellow.name());
        intent.putExtra(SingleChoiceListDialog.captionExtra, "لطفاً نوع صورتحساب را انتخاب فرمایید:");
        activityLauncher.startForResult(intent, REQUEST_CODE_BALANCE_CHOICE);
    }

    /**
     * Same pattern as showMessageChargeDialog, but the registered onGatewayConfirm runs
     * doOnNeutralSelection on Activity.RESULT_OK rather than on 1, and ButtonCount is not set
     * while both button texts are.
     */
    public static void showGatewayDialog(TimedCallbackActivity context, ActivityLauncher activityLauncher,
                                         ActivityResultHandler resultHandler, SimpleFormTheme irancellTheme, Callback doOnNeutralSelection) {
        resultHandler.register(new ActivityResultHandler.ResultRequest(REQUEST_CODE_GATEWAY_CHOICE,
                (activity, resultCode, data) -> onGatewayConfirm(doOnNeutralSelection, activity, resultCode, data)));
        Intent intent = new Intent(context, SimpleDialog.class);
        intent.putExtra("TitleText", "درگاه آفلاین ۲");
        intent.putExtra("ircTheme", irancellTheme.name());
        intent.putExtra("LeftBtnText", "تایید و ادامه");
        intent.putExtra("RightBtnText", "تغییر درگاه");
        intent.putExtra("BodyText",
                "فقط در صورت قطعی یا خرابی دو درگاه دیگر از این درگاه استفاده نمایید. " +
                        "استفاده از آن فقط برای شرایط اضطراری است.\n\n" +
                        "همچنین از طریق سیمکارت همراه اول نمیتوانید این درگاه را مورد استفاده قرار دهید.");
        activityLauncher.startForResult(intent, REQUEST_CODE_GATEWAY_CHOICE);
    }

    /**
     * Captures intentLaunch in the lambda so it is handed on to
     * AppUpdaterServiceClient.installUpdate when the update dialog's result arrives.
     */
    public static ActivityResultHandler.ResultRequest buildUpdateResult(IntentLauncher intentLaunch) {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_CHOICE_UPDATE_VIA,
                (activity, resultCode, data) -> installUpdate(activity, resultCode, data, intentLaunch)
        );
    }

    /**
     * The captured resultHandler and activityLauncher are passed by handleBillTypeResult to
     * ScreenLauncher.startUserPhoneNoFlow, so the phone-number flow started after the choice uses
     * the same handler and launcher.
     */
    public static ActivityResultHandler.ResultRequest buildBillTypeResult(ActivityResultHandler resultHandler, ActivityLauncher activityLauncher) {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_CHOICE_BILL_TYPE,
                (activity, resultCode, data) -> handleBillTypeResult(activity, resultCode, data, resultHandler, activityLauncher)
        );
    }

    /**
     * The captured CheckBox is the one handleTermsConfirm unchecks when the result code is 1.
     */
    public static ActivityResultHandler.ResultRequest buildTermsResult(CheckBox cbxAboutShowStartupAnim) {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_CHOICE_TERMS,
                (activity, resultCode, data) -> handleTermsConfirm(activity, resultCode, data, cbxAboutShowStartupAnim)
        );
    }

    /**
     * A method reference fits because handleOperatorChoice already has the handler's
     * three-argument shape; it takes its result handler and launcher from the activity itself.
     */
    public static ActivityResultHandler.ResultRequest buildSimSelectionResult() {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_CHOICE_OPERATOR,
                DialogLauncher::handleOperatorChoice
        );
    }

    public static ActivityResultHandler.ResultRequest buildDialCodeResult() {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_CHOICE_DIAL_CODE,
                (activity, resultCode, data) -> handleDialCodeConfirm(activity, resultCode, data)
        );
    }

    public static ActivityResultHandler.ResultRequest buildQuickBuyResult(ActivityLauncher activityLauncher, ActivityResultHandler resultHandler) {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_QUICK_BUY_CHOICE,
                DialogLauncher::onNoOp
        );
    }

    /**
     * Routes results of showInternetValidityChoice, launched under
     * REQUEST_CODE_INTERNET_VALIDITY_CHOICE, to handleSubscriptionSelection.
     */
    public static ActivityResultHandler.ResultRequest buildSubscriptionResult() {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_INTERNET_VALIDITY_CHOICE,
                (activity, resultCode, data) -> handleSubscriptionSelection(activity, resultCode, data)
        );
    }

    public static ActivityResultHandler.ResultRequest buildBalanceResult() {
        return new ActivityResultHandler.ResultRequest(
                REQUEST_CODE_BALANCE_CHOICE,
                (activity, resultCode, data) -> handleBalanceSelection(activity, resultCode, data)
        );
    }

    /**
     * Acts on any result code: a non-null pending update from AppUpdaterServiceClient is installed
     * using the file path held in AppSettings, and with no pending update nothing happens.
     */
    private static void installUpdate(TimedCallbackActivity activity, Integer resultCode, Intent data, IntentLauncher intentLaunch) {
        UpdateHandler.UpdateVia updateVia = AppUpdaterServiceClient.getPendingUpdate();
        if (updateVia != null) {
            AppUpdaterServiceClient.installUpdate(activity, updateVia, AppSettings.getUpdateFilePath(), false, intentLaunch);
        }
    }

    /**
     * Both branches first run the Irancell phone-number flow and then invoke the callback. Result
     * code 1 opens tab 0 and logs Daemi. Result code 2 opens tab 1 and logs Khadamati. Any other
     * code does nothing.
     */
    private static void handleBillTypeResult(TimedCallbackActivity activity, Integer resultCode, Intent data,
                                             ActivityResultHandler resultHandler, ActivityLauncher activityLauncher) {
        // Comparing the Integer with an int unboxes resultCode, so a null code would throw
        // NullPointerException here.
        if (resultCode == 1) {
            ScreenLauncher.startUserPhoneNoFlow(activity, resultHandler, activityLauncher, Operator2.Irancell,
                    () -> selectDaemiBillType(activity));
            return;
        }
        if (resultCode == 2) {
            ScreenLauncher.startUserPhoneNoFlow(activity, resultHandler, activityLauncher, Operator2.Irancell,
                    () -> selectKhadamatiBillType(activity));
        }
    }

    private static void selectDaemiBillType(TimedCallbackActivity activity) {
        ScreenLauncher.openPrepaidTabs(activity, 0);
        Analytics.logEvent(Analytics.Event.BillPayingType_IrancellDaemi);
    }

    private static void selectKhadamatiBillType(TimedCallbackActivity activity) {
        ScreenLauncher.openPrepaidTabs(activity, 1);
        Analytics.logEvent(Analytics.Event.BillPayingType_Khadamati);
    }

    /**
     * Result 1 unchecks the startup-animation checkbox and records the answer; -1, which equals
     * Activity.RESULT_OK, records the answer without touching the checkbox; any other code changes
     * nothing.
     */
    private static void handleTermsConfirm(TimedCallbackActivity activity, Integer resultCode, Intent data, CheckBox cbxAboutShowStartupAnim) {
        if (resultCode == 1) {
            cbxAboutShowStartupAnim.setChecked(false);
            AppSettings.setAnsweredAboutShowStartupAnim(true);
        } else if (resultCode == -1) {
            AppSettings.setAnsweredAboutShowStartupAnim(true);
        }
    }

    /**
     * Codes 1, 2 and 3 select Irancell, HamrahAval and Rightel; any other code leaves
     * selectedOperator null and skips the flow, and a switch on a null Integer throws
     * NullPointerException.
     */
    private static void handleOperatorChoice(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        Operator2 selectedOperator = null;
        switch (resultCode) {
            case 1:
                selectedOperator = Operator2.Irancell;
                break;
            case 2:
                selectedOperator = Operator2.HamrahAval;
                break;
            case 3:
                selectedOperator = Operator2.Rightel;
                break;
        }
        if (selectedOperator != null) {
            // Passes null where handleBillTypeResult passes a completion callback; the launcher
            // lambda forwards each intent and request code to the activity's own
            // startActivityForResult.
            ScreenLauncher.startUserPhoneNoFlow(activity, activity.getResultHandler(),
                    (intent, requestCode) -> activity.startActivityForResult(intent, requestCode), selectedOperator, null);
        }
    }

    /**
     * Only Activity.RESULT_OK, which is -1, sends the USSD string; any other code, including 1,
     * does nothing.
     */
    private static void handleDialCodeConfirm(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.sendUssd("*815");
        }
    }

    private static void onNoOp(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        // no-op
    }

    /**
     * Each case sets the USSD string and analytics label together, and an unmatched code leaves
     * ussd null so nothing is sent or logged. Example: code 3 sends "*400*1*4*1" and logs
     * EtebareNet_DoneOP with selection "ChandKarbare".
     */
    private static void handleSubscriptionSelection(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        String ussd = null;
        String analyticsValue = null;
        switch (resultCode) {
            case 1:
                ussd = "*555*1*4*1";
                analyticsValue = "Summery";
                break;
            case 2:
                ussd = "*555*1*4*10";
                analyticsValue = "Detail";
                break;
            case 3:
                ussd = "*400*1*4*1";
                analyticsValue = "ChandKarbare";
                break;
        }
        if (ussd != null) {
            activity.sendUssd(ussd);
            Analytics.logEventWithParams(Analytics.Event.EtebareNet_DoneOP,
                    new Analytics.Params().putString(Analytics.EventParam.EtebareNet_Selection, analyticsValue));
        }
    }

    private static void handleBalanceSelection(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        // "*555*1*2" is a default kept for codes 1 and 2, which set only the label; codes 3 to 8
        // replace it and the default branch clears it. Example: code 2 sends "*555*1*2" and logs
        // "Daemi", while code 9 sends and logs nothing.
        String ussd = "*555*1*2";
        String analyticsValue = null;
        switch (resultCode) {
            case 1:
                analyticsValue = "Etebari";
                break;
            case 2:
                analyticsValue = "Daemi";
                break;
            case 3:
                ussd = "*555*1*16";
                analyticsValue = "RizKarkard";
                break;
            case 4:
                ussd = "*141*4444";
                analyticsValue = "BasteyePishnahadi";
                break;
            case 5:
                ussd = "*555*1*4*2";
                analyticsValue = "BasteyeMokaleme";
                break;
            case 6:
                ussd = "*555*1*4*4";
                analyticsValue = "Boom";
                break;
            case 7:
                ussd = "*555*1*4*3";
                analyticsValue = "BoomPlus";
                break;
            case 8:
                ussd = "*400*1*4*2";
                analyticsValue = "ChandKarbare";
                break;
            default:
                // Without this reset the default "*555*1*2" would be sent for unmatched codes such
                // as 0 or 9.
                ussd = null;
                break;
        }
        if (ussd != null) {
            activity.sendUssd(ussd);
            Analytics.logEventWithParams(Analytics.Event.MandeE_DoneOP,
                    new Analytics.Params().putString(Analytics.EventParam.MandeE_Selection, analyticsValue));
        }
    }

    /**
     * Invokes doOnNeutralSelection without a null check when code 1 arrives, so the callback must
     * be non-null; other codes are ignored.
     */
    private static void onMessageChargeConfirm(Callback doOnNeutralSelection, TimedCallbackActivity activity, Integer resultCode, Intent data) {
        if (resultCode == 1) {
            doOnNeutralSelection.invoke();
        }
    }

    /**
     * Compares against Activity.RESULT_OK (-1), unlike onMessageChargeConfirm, which waits for 1.
     */
    private static void onGatewayConfirm(Callback doOnNeutralSelection, TimedCallbackActivity activity, Integer resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            doOnNeutralSelection.invoke();
        }
    }
}
