/*
 * Collects app usage events and crash reports and forwards them to Firebase Analytics and
 * Crashlytics. init must run first: it creates the shared static FirebaseAnalytics instance, and
 * until that succeeds every event or user-property call does nothing. Callers build a Params
 * object keyed by EventParam constants and pick an Event; logEventWithParams then appends device,
 * version and usage-day fields before sending the underlying Bundle. Charge orders take a longer
 * path: logCharge fills in the order fields, logPurchase adds a price and a price bucket and drops
 * zero-priced orders, then the generic sender posts the purchase event.
 */
package ir.torverex.irancelli.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.AbstractMap;
import java.util.ArrayList;

import ir.torverex.irancelli.core.PaymentController.GatewayType;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.charges.BankRegistry;

/**
 * All members are static, so the class acts as a process-wide singleton; the Firebase instance and
 * the init flag are shared by every caller.
 */
public class Analytics {

    /**
     * Stays null if init was never called or Firebase setup threw, and each send checks it for
     * null before use.
     */
    private static FirebaseAnalytics analytics;
    /**
     * Guards init so FirebaseApp setup runs at most once per process.
     */
    private static boolean initialized = false;


    /**
     * Exceptions from FirebaseApp.initializeApp or FirebaseAnalytics.getInstance are logged, not
     * thrown, so a caller never sees setup fail.
     */
    public static void init(Context context) {
        if (!initialized) {
            // The flag is set before the attempt, so a failed setup is not retried by later init
            // calls and event logging stays disabled for the process.
            initialized = true;
            try {
                FirebaseApp.initializeApp(context);
                analytics = FirebaseAnalytics.getInstance(context);
            } catch (Exception e1) {
                Logger.logException("Analytics", e1);
            }

            // Runs even when the Firebase setup above threw.
            onInitDone();
        }
    }

    /**
     * Adds the standard device and app fields to the given params (or to a fresh set when null)
     * and sends them under the event's string name. The fields are written into the caller's
     * Bundle, so the caller's object is changed, and putting a key that is already present
     * replaces its value. Any exception from Firebase is logged and swallowed, so a logging call
     * does not throw into the calling flow.
     */
    public static void logEventWithParams(Event event, Params params) {
        if (params == null) {
            params = new Params();
        }

        // String Params
        params.putString(EventParam.Device_Brand, sanitize(Build.MANUFACTURER));
        params.putString(EventParam.Device_Model, sanitize(Build.MODEL));
        params.putString(EventParam.Os_Version_Name, sanitize(Build.VERSION.RELEASE));
        params.putString(EventParam.Os_Version_Code, String.valueOf(Build.VERSION.SDK_INT));
        // Version name and code are fixed literals here, not read from the installed package.
        params.putString(EventParam.Version_Name, sanitize("4.2.0c"));
        params.putString(EventParam.Version_Code, String.valueOf(420));

        // Long Params
        long usingDays = AppSettings.getDaysSinceFirstRun();
        // A negative day count is treated as unknown, and the field is left out instead of being
        // sent.
        if (usingDays >= 0) {
            params.putLong(EventParam.App_Using_days, usingDays);
        }

        try {
            if (analytics != null) {
                analytics.logEvent(event.getValue(), params.getBundle());
            }
        } catch (Exception e1) {
            Logger.logError("Analytics", e1, "Couldn't logEvents to Firebase Analytic servers because of an error.");
        }
    }

    /**
     * Builds purchase params from a charge order: operator, charge type and gateway names, the
     * bank region for non-online gateways, the amount in IRR and the usage days. It then hands
     * them to logPurchase. Order getters and the bank lookup are not null-checked here.
     */
    public static void logCharge(ChargeOrder order, GatewayType gateway) {
        Params params = new Params();
        String bankCardId = order.getBankCardId();

        params.putString(EventParam.Sharj_Operator, order.getOperator().name()).putString(EventParam.Sharj_Type, order.getType().name()).putString(EventParam.Gateway, gateway.name());

        // Only non-online gateways get a bank field, looked up by the order's card id; online
        // payments skip it.
        if(gateway != GatewayType.ONLINE) {
            params.putString(EventParam.Sharj_Bank, BankRegistry.getInstance().getBank(bankCardId).getRegion());
        }
        // The order value is a string. A non-numeric one such as "10,000" throws here, so
        // Sharj_Value and the currency are never set; logPurchase then reads the default 0.0 and
        // drops the event.
        try {
            long parseLong = Long.parseLong(order.getValue());
            params.putDouble(EventParam.Sharj_Value, parseLong).putString(EventParam.Sharj_Currency, "IRR");
        } catch (NumberFormatException e1) {
            Logger.logException("Analytics", e1);
        }
        // Stored under the same "UsingDays" key that logEventWithParams later writes again through
        // App_Using_days, so the bundle ends up holding one value.
        long usingDays = AppSettings.getDaysSinceFirstRun();
        if (usingDays >= 0) {
            params.putLong(EventParam.Sharj_UsingDays, usingDays);
        }
        // The event is sent only if a positive value was parsed above.
        logPurchase(params);
    }

    /**
     * Public, so callers with ready-made params can log a purchase directly; they must have put
     * Sharj_Value first or nothing is sent.
     */
    public static void logPurchase(Params params) {
        // Bundle.getDouble returns 0.0 when the key is absent, which the next check treats as no
        // purchase.
        double price = params.getBundle().getDouble(EventParam.Sharj_Value.getValue());
        // Zero, negative or missing prices produce no event at all.
        if (price <= 0) {
            return;
        }
        // For example, a price of 25000 fails the 10000 and 20000 checks and passes the 50000 one,
        // so it is bucketed as "X >= 2,000".
        String priceCat = priceCategory(price);

        params.putString(EventParam.Sharj_PriceCat, priceCat);
        // Written again under "Price" alongside the "value" key, so both appear in the sent event.
        params.putDouble(EventParam.Sharj_Price, price);
        logEventWithParams(Event.Sharj_Purchase, params);
    }

    /**
     * Shortcut for events with no custom params; the device and version fields are still attached.
     */
    public static void logEvent(Event event) {
        logEventWithParams(event, null);
    }

    /**
     * Skips without a sound when init has not succeeded; Firebase errors are logged and swallowed.
     */
    public static void setUserProperty(UserPropertyName name, PropertyValue value) {
        try {
            if (analytics != null) {
                analytics.setUserProperty(name.getValue(), value.getValue());
            }
        }
        catch (Exception e1) {
            Logger.logError("Analytics", e1, "Couldn't setUserProperty to Analytic servers because of an error.");
        }
    }

    /**
     * Uses the Crashlytics singleton directly, so it does not depend on the analytics field or the
     * init flag; errors from it are logged instead of rethrown.
     */
    public static void reportCrash(Throwable throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
        catch (Exception e2) {
            Logger.logError("Analytics", e2, "Cannot send Crash Reports to Crashlytics server because of an error.");
        }
    }

    /**
     * Null becomes "null", and an empty string or one longer than 32 characters becomes "invalid";
     * for example, a 40-character model name is sent as "invalid".
     */
    private static String sanitize(String property) {
        if (property == null) {
            return "null";
        }
        if (property.isEmpty() || property.length() > 32) {
            return "invalid";
        }
        return property;
    }

    /**
     * Maps a price to a fixed label by checking upper bounds in ascending order; the first bound
     * the price is under wins. Negative prices land in the first bucket, though logPurchase never
     * passes them.
     */
    public static String priceCategory(double price) {
        if (price < 10000) {
            return "X >= 500";
        }
        if (price < 20000) {
            return "X >= 1,000";
        }
        if (price < 50000) {
            return "X >= 2,000"; // price < 50,000
        }
        if (price < 100000) {
            return "X >= 5,000";
        }
        if (price < 200000) {
            return "X >= 10,000";
        }
        if (price < 500000) {
            return "X >= 20,000";
        }
        if (price < 1000000) {
            return "X >= 50,000";
        }
        if (price < 1500000) {
            return "X >= 100,000";
        }
        if (price < 2000000) {
            return "X >= 150,000";
        }
        // Reached for any price of 2,000,000 or more, e.g. 3,500,000, and also for NaN, since
        // every comparison with NaN is false.
        return "X >= 200,000";
    }

    private static void onInitDone() {
    }



    /////////////////////////////////
    ///////// Consts ///////////////
    ///////////////////////////////

    public enum EventParam {
        /**
         * Each constant carries the string key used in the Bundle. Several constants share a key
         * (the many "Selection", "Operator" and "Seq" entries, and Value with Sharj_Value), so
         * putting two of them into one Params keeps only the last value in the Bundle.
         */
        Value("value"),
        AppOpen_RunCounter("RunCounter"),
        MandeE_Selection("Selection"),
        EtebareNet_Selection("Selection"),
        TamasBegirid_ReqType("ReqType"),
        Rank_Selection("Selection"),
        Support_Selection("Selection"),
        Share_Method("Method"),
        Sabeghe_Selection("Selection"),
        Pin_Erasured("Erasured"),
        Banking_BankName("Bank"),
        Gateway("Gateway"),
        CompetitorApp_AppName("AppName"),
        CompetitorApp_Sum("Sum"),

        InternetP_Buy_Operator("Operator"),
        InternetP_Buy_SimType("SimType"),
        InternetP_Buy_Category("Category"),
        InternetP_Buy_Price("Price"),

        InternetP_Search_Operator("Operator"),
        InternetP_Search_SimType("SimType"),
        InternetP_Search_PriceLimit("PriceLimit"),
        InternetP_Search_VolumeLimit("VolumeLimit"),
        InternetP_Search_NightVolImportance("NightVolImprotance"),

        // Device (String Params)
        Device_Brand("DeviceBrand"),
        Device_Model("DeviceModel"),
        Os_Version_Name("OsVersionName"),
        Os_Version_Code("OsVersionCode"),
        Version_Name("VersionName"),
        Version_Code("VersionCode"),

        // Timing
        App_Using_days("UsingDays"),

        // Params of the purchase event
        Sharj_Value("value"),
        // The price is stored twice, as Sharj_Value and as Sharj_Price.
        Sharj_Price("Price"),
        Sharj_PriceCat("PriceCat"),
        Sharj_Currency("currency"),
        /**
         * Shares the "UsingDays" key with App_Using_days.
         */
        Sharj_UsingDays("UsingDays"),

        Sharj_Operator("Operator"),
        Sharj_Type("Type"),
        Sharj_Bank("Bank"),

        MsgList_Seq("Seq"),
        Notif_FireBaseMsg_Seq("Seq"),
        UpdateClient_Approach("Approach"),
        Login_Result("Result"),

        Err_Code("Code"),
        Err_Desc("Desc"),
        Err_FailingUrl("FailingUrl"),

        Credit_Card_Bank("creditCardBank");

        private final String value;

        EventParam(String value) {
            this.value = value;
        }

        /**
         * Package-private, so only code in this package can read the raw key.
         */
        String getValue() {
            return value;
        }
    }

    /**
     * Event names passed to Firebase. Most constants use their own name as the string, but some
     * differ: Sharj_Purchase is sent as "ecommerce_purchase", the two OpDone constants end in
     * "_DoneOP", and the UpdateAppByAppServer ones drop "App".
     */
    public enum Event {
        // Basic
        FirstRun("FirstRun"),
        RunCounter("RunCounter"),

        // Nav Menu
        NM_About_Click("NM_About_Click"),
        NM_Channel_Click("NM_Channel_Click"),
        NM_MsgList_Click("NM_MsgList_Click"),
        NM_FastChargeConfig_Click("NM_FastChargeConfig_Click"),
        NM_EnableAnimation_Click("NM_EnableAnimation_Click"),
        NM_CreditCardMng_Click("NM_CreditCardMng_Click"),
        NM_OffersAndCritics_Click("NM_OffersAndCritics_Click"),

        // Main
        MM_kharidSharj_Click("MM_kharidSharj_Click"),
        MM_MandeEtebar_Click("MM_MandeEtebar_Click"),
        MM_PardakhtGhabz_Click("MM_PardakhtGhabz_Click"),
        MM_KhatBeKhat_Click("MM_KhatBeKhat_Click"),
        MM_TamasBegirid_Click("MM_TamasBegirid_Click"),
        MM_BasteInternet_Click("MM_BasteInternet_Click"),
        MM_EtebareInternet_Click("MM_EtebareInternet_Click"),
        MM_SavabegheSharj_Click("MM_SavabegheSharj_Click"),
        MM_Share_Click("MM_Share_Click"),
        MM_Rank_Click("MM_Rank_Click"),
        MM_Help_Click("MM_Help_Click"),
        MM_Support_Click("MM_Support_Click"),
        MM_MobileBanking_Click("MM_MobileBanking_Click"),
        MM_CallServices_Click("MM_CallServices_Click"),
        MM_InternetServices_Click("MM_InternetServices_Click"),
        MM_OtherServices_Click("MM_OtherServices_Click"),
        MM_Pishvaz_Click("MM_Pishvaz_Click"),
        MM_PinCharge_Click("MM_PinCharge_Click"),
        MM_Khalafi_Click("MM_Khalafi_Click"),
        MM_EncouragePacks_Click("MM_EncouragePacks_Click"),

        // InternetPackMenu
        InternetPMenu_Roaming("InternetPMenu_Roaming"),
        InternetPMenu_Rightel("InternetPMenu_Rightel"),
        InternetPMenu_Finder("InternetPMenu_Finder"),
        InternetPMenu_Irancell("InternetPMenu_Irancell"),
        InternetPMenu_HamrahAval("InternetPMenu_HamrahAval"),
        InternetPMenu_MultiUser("InternetPMenu_MultiUser"),

        NS_Irancell_Click("NS_Irancell_Click"),
        NS_HamrahAval_Click("NS_HamrahAval_Click"),
        NS_Rightel_Click("NS_Rightel_Click"),
        NS_Talia_Click("NS_Talia_Click"),
        NS_OnlineCharge_Click("NS_OnlineCharge_Click"),
        NS_EmergencyCharge_Click("NS_EmergencyCharge_Click"),

        // Bill paying type
        BillPayingType_Khadamati("BillPayingType_Khadamati"),
        BillPayingType_IrancellDaemi("BillPayingType_IrancellDaemi"),

        // Khalafi
        KhalafiWay_Offline("KhalafiWay_Offline"),
        KhalafiWay_Ghabzino("KhalafiWay_Ghabzino"),

        // History
        History_Offline("History_Offline"),
        History_Online("History_Online"),

        // Internet packs
        InternetP_BuyBtn_Click("InternetP_BuyBtn_Click"),
        InternetP_Help("InternetP_Help"),
        InternetP_support2("InternetP_support2"),
        InternetP_IncrCredit("InternetP_IncrCredit"),
        InternetP_Search("InternetP_Search"),
        InternetP_ReqPuyaPass("InternetP_ReqPuyaPass"),
        InternetP_Online_StepTwo_Success("InternetP_Online_StepTwo_Success"),

        // Sharj
        Sharj_Purchase("ecommerce_purchase"), // For ecommerce analytics
        Sharj_BuyBtn_Click("Sharj_BuyBtn_Click"),
        Sharj_ChargeDialog_BuyBtn_Click("Sharj_ChargeDialog_BuyBtn_Click"),
        Sharj_BuyingUssdCalled("Sharj_BuyingUssdCalled"),
        Sharj_Success_No("Sharj_Success_No"),
        Sharj_Success_Yes("Sharj_Success_Yes"),
        Sharj_Success_EnterCopiedPuya("Sharj_Success_EnterCopiedPuya"),
        Sharj_Success_ErrBtn("Sharj_Success_ErrBtn"),
        Sharj_Success_Cancel("Sharj_Success_Cancel"),
        Sharj_Success_Puya("Sharj_Success_Puya"),
        Sharj_VoLTE_Dialog("Sharj_VoLTE_Dialog"),
        Sharj_Retry("Sharj_Retry"),
        Sharj_SecondWay("Sharj_SecondWay"),
        Sharj_SecondWay_Online("Sharj_SecondWay_Online"),
        Sharj_ReqPuyaPass("Sharj_ReqPuyaPass"),
        FC_Buy("FC_Buy"),

        // Bill payment
        Bill_Khadamati_PayBtn_Click("Bill_Khadamati_PayBtn_Click"),
        Bill_Irc_PayBtn_Click("Bill_Irc_PayBtn_Click"),
        Bill_Successful_Online_Pay("Bill_Successful_Online_Pay"),

        // Message list
        MsgList_ActionBtn_Click("MsgList_ActionBtn_Click"),

        // Notifications
        Notif_IsSad_Show("Notif_IsSad_Show"),
        Notif_IsSad_Click("Notif_IsSad_Click"),
        Notif_IsSad_Cancel("Notif_IsSad_Cancel"),
        Notif_UpdateApp_Show("Notif_UpdateApp_Show"),
        Notif_UpdateApp_Click("Notif_UpdateApp_Click"),
        Notif_UpdateApp_Cancel("Notif_UpdateApp_Cancel"),
        Notif_UpdateAppByAppServer_Show("Notif_UpdateByAppServer_Show"),
        Notif_UpdateAppByAppServer_Click("Notif_UpdateByAppServer_Click"),
        Notif_UpdateAppByAppServer_Cancel("Notif_UpdateByAppServer_Cancel"),
        Notif_FireBaseMsg_Click("Notif_FireBaseMsg_Click"),

        // Update service
        UpdateServ_NoUpdate("UpdateServ_NoUpdate"),
        UpdateServ_Check_Err("UpdateServ_Check_Err"),
        UpdateServ_Check_Err_IrIntranet("UpdateServ_Check_Err_IrIntranet"),
        UpdateServ_Check_Invalid_Data("UpdateServ_Check_Invalid_Data"),
        UpdateServ_Check_ByBazaar("UpdateServ_Check_ByBazaar"),
        UpdateServ_Found("UpdateServ_Found"),
        UpdateServ_DownloadCountExceed("UpdateServ_DownloadCountExceed"),
        UpdateServ_NoStorage("UpdateServ_NoStorage"),
        UpdateServ_WeakNet("UpdateServ_WeakNet"),
        UpdateServ_Download_Restart("UpdateServ_Download_Restart"),
        UpdateServ_Download_Resume("UpdateServ_Download_Resume"),
        UpdateServ_Download_Err("UpdateServ_Download_Err"),
        UpdateServ_Download_Complete("UpdateServ_Download_Complete"),
        UpdateServ_CRC_CheckFailed("UpdateServ_CRC_CheckFailed"),
        UpdateServ_UpdateInstalled("UpdateServ_UpdateInstalled"),

        // UpdateClient
        UpdateClient_ApproachNotAvail("UpdateClient_ApproachNotAvail"),

        // CompetitorApps
        CompetitorApps_Installed("CompetitorApps_Installed"),
        CompetitorApps_Sum("CompetitorApps_Sum"),

        // WebView errors
        SharjWeb_Err("SharjWeb_Err"),
        Ghabzino_WebView_Err("Ghabzino_WebView_Err"),

        // Feature invocation
        MandeE_DoneOP("MandeE_DoneOP"),
        EtebareNet_DoneOP("EtebareNet_DoneOP"),
        KhatBK_DoneOP("KhatBK_DoneOP"),
        TamasBegirid_OpDone("TamasBegirid_DoneOP"),
        Rank_OpDone("Rank_DoneOP"),
        Support_Select("Support_Select"),
        Share_DoneOP("Share_DoneOP"),
        Pin_DoneOP("Pin_DoneOP"),
        Banking_Select("Banking_Select"),
        Banking_OTP("Banking_OTP"),
        Khalafi_Offline_DoneOP("Khalafi_Offline_DoneOP"),

        // Encourage packs
        Encourage_TenTimes_Select("Encourage_TenTimes_Select"),
        Encourage_TenTimes_IncrCredit("Encourage_TenTimes_IncrCredit"),
        Encourage_TenTimes_Buy("Encourage_TenTimes_Buy"),
        Encourage_CallPacks_Select("Encourage_CallPacks_Select"),
        Encourage_CallPacks_IncrCredit("Encourage_CallPacks_IncrCredit"),
        Encourage_CallPacks_Buy("Encourage_CallPacks_Buy"),
        Encourage_Boom_SelectBoom("Encourage_Boom_SelectBoom"),
        Encourage_Boom_SelectBoomPlus("Encourage_Boom_SelectBoomPlus"),
        Encourage_Boom_IncrCredit("Encourage_Boom_IncrCredit"),
        Encourage_Boom_BuyBoom("Encourage_Boom_BuyBoom"),
        Encourage_Boom_BuyBoomPlus("Encourage_Boom_BuyBoomPlus"),
        Encourage_SharedCredit_EnableBtn("Encourage_SharedCredit_EnableBtn"),
        Encourage_SharedCredit_DisableBtn("Encourage_SharedCredit_DisableBtn"),
        Encourage_SharedCredit_BuyPack("Encourage_SharedCredit_BuyPack"),
        Encourage_SharedCredit_IncrCredit("Encourage_SharedCredit_IncrCredit"),
        Encourage_SharedCredit_QuotaBtn("Encourage_SharedCredit_QuotaBtn"),

        // Pishvaz
        Pishvaz_Music_Enable("Pishvaz_Music_Enable"),
        Pishvaz_Music_Disable("Pishvaz_Music_Disable"),
        Pishvaz_Music_IncrCredit("Pishvaz_Music_IncrCredit"),
        Pishvaz_Music_Change("Pishvaz_Music_Change"),

        Pishvaz_Msg_Enable("Pishvaz_Msg_Enable"),
        Pishvaz_Msg_Disable("Pishvaz_Msg_Disable"),
        Pishvaz_Msg_IncrCredit("Pishvaz_Msg_IncrCredit"),
        Pishvaz_Msg_Change("Pishvaz_Msg_Change"),
        Pishvaz_Msg_PreDefinedPacks("Pishvaz_Msg_PreDefinedPacks"),

        Pishvaz_Visit_EnableBtn("Pishvaz_Visit_EnableBtn"),
        Pishvaz_Visit_DisableBtn("Pishvaz_Visit_DisableBtn"),
        Pishvaz_Visit_IncrCredit("Pishvaz_Visit_IncrCredit"),
        Pishvaz_Visit_Change("Pishvaz_Visit_Change"),
        Pishvaz_Visit_PreDefinedPacks("Pishvaz_Visit_PreDefinedPacks"),

        // Irc Services
        IrcService_Call_VoiceMail("IrcService_Call_VoiceMail"),
        IrcService_Call_VoiceMsg("IrcService_Call_VoiceMsg"),
        IrcService_Call_SmartIsland("IrcService_Call_SmartIsland"),
        IrcService_Call_ReturnToNet("IrcService_Call_ReturnToNet"),
        IrcService_Call_CallCost("IrcService_Call_CallCost"),
        IrcService_Call_InformMissedCalls("IrcService_Call_InformMissedCalls"),
        IrcService_Call_Roaming("IrcService_Call_Roaming"),

        IrcService_Other_AdsManagement("IrcService_Other_AdsManagement"),
        IrcService_Other_ConvertTo4G("IrcService_Other_ConvertTo4G"),
        IrcService_Other_KidsService("IrcService_Other_KidsService"),
        IrcService_Other_UssdLang("IrcService_Other_UssdLang"),
        IrcService_Other_Tarefe("IrcService_Other_Tarefe"),
        IrcService_Other_MmsSettings("IrcService_Other_MmsSettings"),
        IrcService_Other_ConvertToPostpaid("IrcService_Other_ConvertToPostpaid"),

        IrcService_Internet_DataUsageControl("IrcService_Internet_DataUsageControl"),
        IrcService_Internet_RecoverTdlteNo("IrcService_Internet_RecoverTdlteNo"),
        IrcService_Internet_SmartIsland("IrcService_Internet_SmartIsland"),
        IrcService_Internet_InternetSettings("IrcService_Internet_InternetSettings"),
        IrcService_Internet_BTSCoveringStatus("IrcService_Internet_BTSCoveringStatus"),

        // Shared User Internet Account
        SharedInternetAcc_EnableBtn("SharedInternetAcc_EnableBtn"),
        SharedInternetAcc_DisableBtn("SharedInternetAcc_DisableBtn"),
        SharedInternetAcc_IncrCredit("SharedInternetAcc_IncrCredit"),
        SharedInternetAcc_BuyPack("SharedInternetAcc_BuyPack"),
        SharedInternetAcc_QuotaBtn("SharedInternetAcc_QuotaBtn"),

        // Login
        Login_OtpSmsReqResult("Login_OtpSmsReqResult"),
        Login_Result("Login_Result"),

        // Payment
        Pay_Online_StepOne_Success("Pay_Online_StepOne_Success"),
        Pay_Online_StepOne_Failure("Pay_Online_StepOne_Failure"),
        Pay_Online_StepTwo_Success("Pay_Online_StepTwo_Success"),
        Pay_Online_StepTwo_Failure("Pay_Online_StepTwo_Failure"),
        Pay_Online_StepOne_DirectChargeShortage("Pay_Online_StepOne_DirectChargeShortage"),
        Pay_Online_StepOne_NewErrorMsg("Pay_Online_StepOne_NewErrorMsg"),

        // SMS reading
        Pay_Puya_SMSReadDenyByUser("Pay_Puya_SMSReadDenyByUser"),
        Pay_Puya_SMSReadSucceed("Pay_Puya_SMSReadSucceed"),
        Pay_Puya_CantFindCode("Pay_Puya_CantFindCode");

        private final String value;

        Event(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Fluent builder of event parameters; each put writes the value into the Bundle that is sent
     * and also records it as a key-value entry in insertion order.
     */
    public static class Params {
        /**
         * Unlike the Bundle, this list keeps every put, including repeated keys.
         */
        private final ArrayList<AbstractMap.SimpleEntry<String, Object>> entries = new ArrayList<>();
        private final Bundle bundle = new Bundle();

        /**
         * Returns this so puts can be chained, as logCharge does.
         */
        public Params putDouble(EventParam key, double value) {
            bundle.putDouble(key.getValue(), value);
            entries.add(new AbstractMap.SimpleEntry<>(key.getValue(), value));
            return this;
        }

        public Params putLong(EventParam key, long value) {
            bundle.putLong(key.getValue(), value);
            entries.add(new AbstractMap.SimpleEntry<>(key.getValue(), value));
            return this;
        }

        public Params putString(EventParam key, String value) {
            bundle.putString(key.getValue(), value);
            entries.add(new AbstractMap.SimpleEntry<>(key.getValue(), value));
            return this;
        }

        /**
         * Returns the live Bundle, not a copy, so later puts on this Params still show up in it.
         */
        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * Names of user properties set through setUserProperty; the types do not tie a value to a
     * name, so any PropertyValue can be paired with any name.
     */
    public enum UserPropertyName {
        LikesAnimation("LikesAnimation"),
        Rank("Rank");

        private final String value;

        UserPropertyName(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Values for user properties, grouped by a prefix that matches a UserPropertyName.
     */
    public enum PropertyValue {
        LikesAnimation_True("True"),
        LikesAnimation_False("False"),

        Rank_Like("Like"),
        Rank_DisLike("DisLike"),
        Rank_Like_NotInstalled("Like_NotInstalled");

        private final String value;

        PropertyValue(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }
}
