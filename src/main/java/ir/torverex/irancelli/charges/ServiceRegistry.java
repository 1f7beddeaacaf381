/*
 * Holds a fixed catalog of carrier service entries in three ChargePlan lists (internet, call and
 * other), built once when the single registry instance is created and handed out through three
 * getters. Each entry with options pairs a label with a static handler in this class through a
 * method reference, so the catalog and its actions live side by side. Most handlers pass a fixed
 * code string and the R.color.Dark resource id to the host's sendUssdWithId. The two dial handlers
 * instead ask the host for CALL_PHONE and start a call only from the permission callback when it
 * is granted.
 */
package ir.torverex.irancelli.charges;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics.Event;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.ChargePlan;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Its three lists are instance fields, so they are built once per instance, and getInstance keeps
 * that to a single instance held in a static field.
 */
public class ServiceRegistry {

    /**
     * Null until the first getInstance call and never reset here, so every later call returns the
     * same object and the same lists.
     */
    private static ServiceRegistry instance;
    /**
     * Creation is lazy, so the lists and every ChargePlan and ChargeOption in them are only built
     * the first time any caller asks for the registry.
     */
    public static ServiceRegistry getInstance() {
        if (instance == null)
            instance = new ServiceRegistry();
        return instance;
    }

    /**
     * Entries use two ChargePlan constructor forms. The long one takes an id, an analytics event,
     * a description, a title, a list of ChargeOption label and handler pairs, two boolean flags, a
     * drawable and a Gravity value. The short one, used for recoverTdLteNo, takes only an id, an
     * event, one text, the two flags and a drawable, so it carries no options. Entries are stored,
     * and returned, in the order written.
     */
    private final ArrayList<ChargePlan> internetServices = new ArrayList<>(Arrays.asList(
            new ChargePlan("dataUsageControl", Event.IrcService_Internet_DataUsageControl, "با فعالسازی این سرویس، دسترسی شما به اینترنت پس از پایان اعتبار بسته اینترنت متوقف می‌شود و دیگر هزینه اضافی بابت استفاده از اینترنت آزاد نخواهید پرداخت.","طرح کنترل مصرف آزاد دیتا", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("فعالسازی", ServiceRegistry::activateDataControl),
                    new ChargePlan.ChargeOption("غیر فعالسازی", ServiceRegistry::deactivateDataControl)
            )), true, true, R.drawable.gradient_purpul_eghtesade_novin, Gravity.CENTER),

            new ChargePlan("recoverTdLteNo", Event.IrcService_Internet_RecoverTdlteNo, "بازیابی شماره اینترنت ثابت (TD-LTE)",true, false, R.drawable.gradient_purpul_iran_zamin),

            new ChargePlan("networkSmartIsland", Event.IrcService_Internet_SmartIsland, "با جزیره هوشمند ایرانسل از به صرفه‌ترین بسته‌های اینترنت ساعتی برخوردار شوید. \n\nبا این سرویس، در ساعت‌ها و مکان‌های مختلف، منتظر تخفیف‌های متفاوت باشید!", "جزیره هوشمند ایرانسل", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("مشاهده بسته‌های اینترنت", ServiceRegistry::viewInternetPackages)
            )), true, true, R.drawable.gradient_blue_refah, Gravity.CENTER),

            new ChargePlan("internetSetting", Event.IrcService_Internet_InternetSettings, "جهت دریافت تنظیمات اینترنت همراه ایرانسل کلید 'دریافت' را لمس کنید.", "دریافت تنظیمات اینترنت", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("دریافت", ServiceRegistry::receiveInternetSettings)
            )), true, true, R.drawable.gradient_blue_resalat, Gravity.CENTER),

            new ChargePlan("BTSCoveringStatus", Event.IrcService_Internet_BTSCoveringStatus, "با استفاده از این سامانه شما می‌توانید وضعیت پوشش شبکه اینترنت همراه (نسل ۲، نسل ۳ و نسل ۴) را در هر منطقه ای که هستید بررسی کنید.", "وضعیت پوشش شبکه", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("بررسی پوشش شبکه", ServiceRegistry::checkNetworkCoverage)
            )), true, true, R.drawable.gradient_green_ghavamin, Gravity.CENTER)
    ));

    /**
     * The voiceMail entry's first two options point to activateVoiceSms and deactivateVoiceSms,
     * and its third to requestDial710. The voiceSMS entry has a single option that goes through
     * requestDial719. These two are the only options in the registry that place a phone call
     * rather than send a code. The voiceSMS entry and the short-form returnToNetwork entry have
     * their first flag false.
     */
    private final ArrayList<ChargePlan> callServices = new ArrayList<>(Arrays.asList(
            new ChargePlan("voiceMail", Event.IrcService_Call_VoiceMail, "با استفاده از این سرویس، زمان هایی که تلفن همراه‌تان خاموش یا خارج از محدوه پوشش شبکه ایرانسل است، افرادی که با شما تماس می‌گیرند به سیستم پیام گیر صوتی متصل می‌شوند. \nاین سرویس قابلیت ذخیره ۳۰ پیام ۱۲۰ ثانیه ای را دارد. \n\nمدت زمان ذخیره پیام‌ها در این سیستم به شرح زیر است:\n-\tپیام‌هایی که شنیده نشده باشند تا ۲ روز؛\n-\tپیام‌هایی که شنیده شده باشند تا ۷ روز؛\n\nشنیدن پیام های صوتی از خط ایرانسل تان رایگان است.\n\nتوجه: سرویس های 'پیامگیر صوتی'، 'اعلام تماس های ناموفق' و 'انتقال تماس' همزمان قابل استفاده نیستند.", "پیام گیر صوتی", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("فعالسازی", ServiceRegistry::activateVoiceSms),
                    new ChargePlan.ChargeOption("غیر فعالسازی", ServiceRegistry::deactivateVoiceSms),
                    new ChargePlan.ChargeOption("شنیدن پیام ها", ServiceRegistry::requestDial710)
            )), true, true, R.drawable.gradient_purpul_iran_zamin, Gravity.RIGHT),

            new ChargePlan("voiceSMS", Event.IrcService_Call_VoiceMsg, "شما می‌توانید برای سایر مشترکان ایرانسلی و غیر ایرانسلی تا ۶۰ ثانیه پیامک صوتی ارسال کنید.\n\nقابلیت‌های این سرویس: \n-\tزمان‌بندی برای ارسال پیامک صوتی در روز و ساعت مشخص (پیام خود را هم اکنون ضبط کنید و زمان و تاریخ ارسال آن را تعیین کنید).\n-\tارسال همزمان یک پیامک صوتی برای چند نفر\n-\tاطلاع به گیرنده پیامک صوتی، از طریق ارسال پیامک و تماس خودکار\n-\tارسال پیامک “شنیده شدن پیام توسط گیرنده” برای فرستنده\n\nتوجه: هزینه هر پیامک صوتی برای ارسال به مشترکان ایرانسلی ۶۶۹ ریال و برای ارسال به مشترکان غیر ایرانسلی ۹۲۹ ریال می‌باشد.", "ارسال یا شنیدن پیامک صوتی", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("ارسال یا شنیدن پیام", ServiceRegistry::requestDial719)
            )), false, true, R.drawable.gradient_purpul_eghtesade_novin, Gravity.RIGHT),

            new ChargePlan("callSmartIsland", Event.IrcService_Call_SmartIsland, "با جزیره هوشمند ایرانسل از به صرفه‌ترین بسته‌های مکالمه ساعتی برخوردار شوید. \nدر این سرویس  در ساعت‌ها و مکان‌های مختلف، منتظر تخفیف‌های متفاوت باشید!", "جزیره هوشمند ایرانسل", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("پیشنهاد‌های مکالمه", ServiceRegistry::activateCallSuggestions)
            )), true, true, R.drawable.gradient_pink_kosar, Gravity.CENTER),

            new ChargePlan("returnToNetwork", Event.IrcService_Call_ReturnToNet, "اعلام بازگشت به شبکه", false, false, R.drawable.gradient_red_shahr),

            new ChargePlan("callCost", Event.IrcService_Call_CallCost, "با فعالسازی این سرویس، پس از هر بار تماس و ارسال پیامک، میزان دقیق هزینه آخرین مکالمه یا پیامک شما به همراه باقیمانده اعتبارتان از طریق یک پیغام آنی به شما نشان داده می‌شود.\n\nهمچنین قبل از به پایان رسیدن بسته اینترنت از طریق پیامکی به شما اطلاع رسانی خواهد شد.", "اطلاع از هزینه تماس", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("فعالسازی", ServiceRegistry::activateCallCost),
                    new ChargePlan.ChargeOption("غیر فعالسازی", ServiceRegistry::deactivateCallCost)
            )), true, true, R.drawable.gradient_orange_maskan, Gravity.RIGHT),

            new ChargePlan("informMissedCalls", Event.IrcService_Call_InformMissedCalls, "با فعالسازی این سرویس در صورتی که تلفن همراه‌تان خاموش یا خارج از محدوه پوشش شبکه ایرانسل باشد، هنگامی که تلفن همراهتان را مجدداً روشن کنید و یا در دسترس قرار بگیرید، لیستی از تمام شماره هایی که با شما تماس گرفته اند، به همراه زمان این تماس ها از طریق یک پیامک برایتان ارسال میشود.\n\nتوجه: سرویس‌های 'پیامگیر صوتی' و 'اعلام تماس‌های ناموفق' و 'انتقال تماس' همزمان قابل استفاده نیستند.", "اعلام تماس های ناموفق", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("فعالسازی", ServiceRegistry::activateMissedCallAlerts),
                    new ChargePlan.ChargeOption("غیر فعالسازی", ServiceRegistry::deactivateMissedCallAlerts)
            )), true, true, R.drawable.gradient_orange_khavarmiane, Gravity.RIGHT),

            new ChargePlan("roaming", Event.IrcService_Call_Roaming, "با استفاده از این سرویس در سفرهای خارجی می‌توانید تماس تلفنی برقرار کنید، پیامک بزنید و از اینترنت پر سرعت همراه به صورت ارزان تر استفاده نمایید.", "خدمات رومینگ", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("مشاهده خدمات رومینگ", ServiceRegistry::queryRoamingServices)
            )), true, true, R.drawable.gradient_yellow_pasargad, Gravity.CENTER)
    ));

    /**
     * ConvertTo4G and convertToPostpaidSim have their first flag false. The adsSmsManagement entry
     * has three options, and its third, requestDial800, sends the bare *800 code like its siblings
     * rather than placing a call.
     */
    private final ArrayList<ChargePlan> otherServices = new ArrayList<>(Arrays.asList(
            new ChargePlan("adsSmsManagement", Event.IrcService_Other_AdsManagement, "جهت غیر فعالسازی پیامک های تبلیغاتی یا مشاهده خدمات ارزش افزوده فعال و قطع آنها می‌توانید از این سرویس استفاده نمایید.\n\nاگر چند سیم کارت دارید برای قطع خدمات و تبلیغات باید این کار را از طریق هر یک به طور جداگانه انجام دهید.", "لغو پیامک های تبلیغاتی", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("قطع تبلیغات", ServiceRegistry::cancelAdvertisements),
                    new ChargePlan.ChargeOption("قطع خدمات", ServiceRegistry::cancelServices),
                    new ChargePlan.ChargeOption("سایر", ServiceRegistry::requestDial800)
            )), true, true, R.drawable.gradient_green_keshavarzi, Gravity.CENTER),

            new ChargePlan("ConvertTo4G", Event.IrcService_Other_ConvertTo4G, "جهت ثبت درخواست تبدیل سیم کارت خود به نسل چهار و یا فعالسازی سیم کارت جدید، کلید زیر را لمس کنید.", "تعویض سیم کارت به 4G", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("ارسال درخواست", ServiceRegistry::requestConvertTo4G)
            )), false, true, R.drawable.gradient_yellow_pasargad, Gravity.CENTER),

            new ChargePlan("kidsService", Event.IrcService_Other_KidsService, "با استفاده از این سرویس، شما خانواده‌های عزیز می‌توانید برای فرزندان کودک و نوجوان‌تان بستری امن جهت دسترسی به محتوای جذاب و مفید فضای مجازی را فراهم کنید.\n\nقابلیت‌های این سرویس: \n - محدود کردن زمان استفاده از خدمات تلفن همراه (اینترنت، تماس و پیامک)\n - محدود کردن سایت‌های قابل دسترسی", "سرویس کودک و نوجوان", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("مدیریت سرویس", ServiceRegistry::manageKidsService)
            )), true, true, R.drawable.gradient_orange_khavarmiane, Gravity.RIGHT),

            new ChargePlan("ussdLanguage", Event.IrcService_Other_UssdLang, "لطفا زبان مِنوی کد دستوری را انتخاب کنید.", "تغییر زبان کد دستوری", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("فارسی", ServiceRegistry::setPersianUssdLanguage),
                    new ChargePlan.ChargeOption("انگلیسی", ServiceRegistry::setEnglishUssdLanguage)
            )), true, true, R.drawable.gradient_orange_maskan, Gravity.CENTER),

            new ChargePlan("tarefe", Event.IrcService_Other_Tarefe, "جهت اطلاع از طرح تعرفه فعلی یا مدت زمان باقی مانده از طرح تعرفه تشویقی تان، یکی از کلید های زیر را لمس کنید.", "طرح‌های تعرفه", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("طرح تعرفه فعلی", ServiceRegistry::activateTarefe),
                    new ChargePlan.ChargeOption("باقیمانده تعرفه تشویقی", ServiceRegistry::activateTarefeIncentive)
            )), true, true, R.drawable.gradient_red_shahr, Gravity.CENTER),

            new ChargePlan("MMSSetting", Event.IrcService_Other_MmsSettings, "جهت دریافت تنظیمات پیام‌های چند رسانه‌ای کلید زیر را لمس کنید.", "دریافت تنظیمات MMS", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("دریافت", ServiceRegistry::receiveMmsSettings)
            )), true, true, R.drawable.gradient_pink_kosar, Gravity.CENTER),

            new ChargePlan("convertToPostpaidSim", Event.IrcService_Other_ConvertToPostpaid, "با تبدیل سیم کارت اعتباری خود به سیم کارت دائمی، بجای شارژ سیم کارت خود به صورت مداوم هر دو ماه یکبار صورتحساب دریافت کنید.", "تبدیل اعتباری به دائمی", new ArrayList<>(Arrays.asList(
                    new ChargePlan.ChargeOption("ارسال درخواست", ServiceRegistry::requestPostpaidConversion)
            )), false, true, R.drawable.gradient_purpul_eghtesade_novin, Gravity.RIGHT)
    ));

    /**
     * Each handler below has the shape ChargeOption takes as a method reference: a static void
     * method receiving the TimedCallbackActivity host. The code-sending handlers differ only in
     * the string they pass to host.sendUssdWithId; the second argument is R.color.Dark in each of
     * them.
     */
    private static void activateDataControl(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*3*2*3", R.color.Dark);
    }

    /**
     * This is the second option of the dataUsageControl entry. Its code and the activation code
     * share the *555*3 prefix and differ only after it.
     */
    private static void deactivateDataControl(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*3*4", R.color.Dark);
    }

    /**
     * Does not dial directly. It asks the host for CALL_PHONE and hands over dialNumber719, whose
     * (Activity, boolean) shape is the callback the host later invokes with the outcome.
     */
    private static void requestDial719(TimedCallbackActivity host) {
        host.createSimplePermissionRequest(Manifest.permission.CALL_PHONE, ServiceRegistry::dialNumber719);
    }

    /**
     * Used by the callSmartIsland option. The networkSmartIsland option, viewInternetPackages,
     * sends a sibling code under the same *4444 prefix.
     */
    private static void activateCallSuggestions(TimedCallbackActivity host) {
        host.sendUssdWithId("*4444*1*1", R.color.Dark);
    }

    /**
     * The activation and deactivation codes for callCost differ only in the last digit, 1 versus
     * 2.
     */
    private static void activateCallCost(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*6*1", R.color.Dark);
    }

    private static void deactivateCallCost(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*6*2", R.color.Dark);
    }

    /**
     * The missed-call alert codes share the *555*4*5 prefix with the voiceMail codes in
     * activateVoiceSms and deactivateVoiceSms. The voiceMail codes end in 1 and 3, and these end
     * in 2 and 4, so editing one group means checking the other.
     */
    private static void activateMissedCallAlerts(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*5*2", R.color.Dark);
    }

    private static void deactivateMissedCallAlerts(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*5*4", R.color.Dark);
    }

    /**
     * This is the single option of the roaming entry, and its code carries no submenu digits.
     */
    private static void queryRoamingServices(TimedCallbackActivity host) {
        host.sendUssdWithId("*1111", R.color.Dark);
    }

    /**
     * Both cancel handlers and requestDial800 send codes under *800, with requestDial800 sending
     * the bare prefix.
     */
    private static void cancelAdvertisements(TimedCallbackActivity host) {
        host.sendUssdWithId("*800*3", R.color.Dark);
    }

    private static void cancelServices(TimedCallbackActivity host) {
        host.sendUssdWithId("*800*2", R.color.Dark);
    }

    private static void requestDial800(TimedCallbackActivity host) {
        host.sendUssdWithId("*800", R.color.Dark);
    }

    /**
     * Linked from the networkSmartIsland entry in the internet list.
     */
    private static void viewInternetPackages(TimedCallbackActivity host) {
        host.sendUssdWithId("*4444*2*1", R.color.Dark);
    }

    /**
     * It shares its pattern with requestPostpaidConversion: each is the sole option of an entry
     * whose first flag is false.
     */
    private static void requestConvertTo4G(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*10*2", R.color.Dark);
    }

    /**
     * Sends a short code outside the *555 family that most account handlers here use.
     */
    private static void manageKidsService(TimedCallbackActivity host) {
        host.sendUssdWithId("*543", R.color.Dark);
    }

    /**
     * The two language handlers are the first and second ussdLanguage options in list order, and
     * their codes end in 1 and 2 under *555*4*3.
     */
    private static void setPersianUssdLanguage(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*3*1", R.color.Dark);
    }

    private static void setEnglishUssdLanguage(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*3*2", R.color.Dark);
    }

    /**
     * The tarefe entry's two options map to endings 8 and 9 under *555*3, the same prefix the
     * dataUsageControl codes use.
     */
    private static void activateTarefe(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*3*8", R.color.Dark);
    }

    private static void activateTarefeIncentive(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*3*9", R.color.Dark);
    }

    /**
     * The MMS and internet settings handlers send neighbouring codes, *555*4*1 and *555*4*2.
     */
    private static void receiveMmsSettings(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*1", R.color.Dark);
    }

    private static void requestPostpaidConversion(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*1*9", R.color.Dark);
    }

    private static void receiveInternetSettings(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*2", R.color.Dark);
    }

    /**
     * Sends the shortest code in the registry, for the BTSCoveringStatus option.
     */
    private static void checkNetworkCoverage(TimedCallbackActivity host) {
        host.sendUssdWithId("*20", R.color.Dark);
    }

    /**
     * Despite the name, this is the voiceMail entry's activation option. The voiceSMS entry has
     * only its dial option.
     */
    private static void activateVoiceSms(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*5*1", R.color.Dark);
    }

    private static void deactivateVoiceSms(TimedCallbackActivity host) {
        host.sendUssdWithId("*555*4*5*3", R.color.Dark);
    }

    /**
     * Permission callback for requestDial710. When granted is false it does nothing, so a refusal
     * leaves the user where they were with no message from this code. When granted is true,
     * ACTION_CALL places the call to 710 at once. Android rejects ACTION_CALL unless CALL_PHONE is
     * held, which is why the permission request comes first.
     */
    private static void dialNumber710(Activity activity, boolean granted) {
        if (granted) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:710")));
        }
    }

    /**
     * Registered as the third voiceMail option. Its permission flow mirrors requestDial719.
     */
    private static void requestDial710(TimedCallbackActivity host) {
        host.createSimplePermissionRequest(Manifest.permission.CALL_PHONE, ServiceRegistry::dialNumber710);
    }

    /**
     * Same as dialNumber710 but for tel:719, so any change to the dialing logic has to be made in
     * both.
     */
    private static void dialNumber719(Activity activity, boolean granted) {
        if (granted) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:719")));
        }
    }

    /**
     * Returns the stored list itself, not a copy. A caller that adds, removes or reorders entries
     * changes what every later caller sees for as long as the single instance lives.
     */
    public ArrayList<ChargePlan> getCallServices() {
        return callServices;
    }

    /**
     * The same sharing rule as getCallServices applies to the internet list.
     */
    public ArrayList<ChargePlan> getInternetServices() {
        return internetServices;
    }

    /**
     * The same sharing rule applies to the other-services list.
     */
    public ArrayList<ChargePlan> getOtherServices() {
        return otherServices;
    }
}
