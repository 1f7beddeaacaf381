/*
 * Keeps the app's persisted settings in static fields backed by a private SharedPreferences file
 * named "AppSettings". load reads the stored keys into fields with defaults, most getters return
 * those cached fields, and most setters update their field and then write the same key with
 * apply(). load must run before any other method that touches settingsPrefs, because that
 * reference stays null until then. Paid-bill markers live in a separate "PaidBills" file opened
 * lazily. Per-operator phone numbers are not cached and are read straight from the settings file
 * on each call.
 */
package ir.torverex.irancelli.core;

import android.content.Context;
import android.content.SharedPreferences;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.activities.FastChargeConfigActivity;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.TimeUtils;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.notification.InactivityNotifier;
import ir.torverex.irancelli.services.update.UpdateHandler;

import java.util.Date;

public class AppSettings {
    /**
     * Opened by load; every method that uses it, directly or through putFlag, needs load to have
     * run first or it dereferences null.
     */
    private static SharedPreferences settingsPrefs;
    /**
     * Null until getPaidBillsPrefs first runs; read it only through that method, which opens the
     * file on demand.
     */
    private static SharedPreferences paidBillsPrefs;

    /**
     * firstRunDate stays null until a valid first-run date is stored, lastRunDate falls back to
     * the load time, and the other two fall back to new Date(0) when their keys are missing.
     */
    private static Date firstRunDate,
            lastPackagesReport, lastChrPrdsUpdate,
            lastRunDate;

    private static PaymentController.GatewayType fastChargeGateway;

    private static int runCounter, rankNumber;

    private static String
            lastChrPrdsHash,
            gtoken,
            updateFilePath, ghabzinoToken, devUuid;
    private static Long lastAppUpdateReadyShowTime;
    private static int updateBuild;
    private static UpdateHandler.UpdateVia updateVia;
    /**
     * Set to 1 by load on a first run; otherwise the stored value, default 0.
     */
    private static int featureDiscoveryState;
    private static long inactiveDaysBeforeNotif;
    private static boolean changeLogShown, hasReadStmts, fastChargeIntroduced, languageSet,
            answeredAboutShowStartupAnim, dissatisfied, firstRun, navBarIntroduced,
            startupAnim, appShared, appRanked, volteTurnedOff;

    /**
     * Reads each stored value into its static field, using the default given to each getter call
     * when a key is missing. For example, a fresh install gives firstRun true, runCounter 0,
     * startupAnim true, updateBuild -1 and null tokens.
     */
    public static void load(Context appContext) {
        final String PREF_FILE = "AppSettings";
        // MODE_PRIVATE keeps the file readable only by this app.
        settingsPrefs = appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        // The default of true keeps a fresh install reporting a first run until setFirstRun(false)
        // has been stored.
        firstRun = settingsPrefs.getBoolean("IsFirstRun", true);
        runCounter = settingsPrefs.getInt("RunCounter", 0);
        hasReadStmts = settingsPrefs.getBoolean("HasReadAppStmts", false);
        appRanked = settingsPrefs.getBoolean("AppWasRanked", false);
        dissatisfied = settingsPrefs.getBoolean("IsDissatisfied", false);
        appShared = settingsPrefs.getBoolean("AppHasBeenShared", false);
        startupAnim = settingsPrefs.getBoolean("StartupAnim", true);
        answeredAboutShowStartupAnim = settingsPrefs.getBoolean("AnsweredAboutShowStartupAnim", false);
        navBarIntroduced = settingsPrefs.getBoolean("NavBarWasIntroduced", false);
        changeLogShown = settingsPrefs.getBoolean("ChangeLogShown_v420", false);
        languageSet = settingsPrefs.getBoolean("IsLanguageSet", false);
        fastChargeIntroduced = settingsPrefs.getBoolean("FastChargeIntroduced", false);
        volteTurnedOff = settingsPrefs.getBoolean("VolteTurnedOff", false);

        rankNumber = settingsPrefs.getInt("AppWasRankedWithRankNumber", 0);
        // When the user has never stored a value, the default comes from InactivityNotifier.
        inactiveDaysBeforeNotif = settingsPrefs.getLong("AppInactiveDaysNumberBeforeNotif",
                InactivityNotifier.DEFAULT_INACTIVE_DAYS);

        rankNumber = settingsPrefs.getInt("AppWasRankedWithRankNumber", 0);

        gtoken = settingsPrefs.getString("gtoken", null);
        devUuid = settingsPrefs.getString("DevUUID", null);
        ghabzinoToken = settingsPrefs.getString("GhabzinoToken", null);

        updateFilePath = settingsPrefs.getString("UpdateFilePath", null);
        // A value of -1 means no update build has been stored.
        updateBuild = settingsPrefs.getInt("UpdateBuild", -1);

        featureDiscoveryState = settingsPrefs.getInt("FeatureDiscoveryState_v420", 0);

        lastChrPrdsHash = settingsPrefs.getString("LastChrPrdsHash", null);

        // A stored name that no longer matches a GatewayType constant falls back to the default.
        try {
            fastChargeGateway = PaymentController.GatewayType.valueOf(settingsPrefs.getString(
                    "FastChargeGateway", FastChargeConfigActivity.DEFAULT_MODE.name()));
        } catch (Exception e) {
            Logger.logError("Irc_Settings", e, "Invalid value for 'Settings.FastChargeGateway' has been saved.");
            fastChargeGateway = FastChargeConfigActivity.DEFAULT_MODE;
        }

        // This uses the same name-to-constant read as the gateway, with AppServer as the default
        // name. On a bad stored name only the error is logged, and updateVia keeps whatever value
        // it already held.
        try {
            updateVia = UpdateHandler.UpdateVia.valueOf(settingsPrefs
                    .getString("UpdateVia", UpdateHandler.UpdateVia.AppServer.name()));
        } catch (Exception e) {
            Logger.logError("Irc_Settings", e, "Invalid value for 'Settings.UpdateVia' has been saved.");
        }
        Date today = new Date();

        // A value of 0 doubles as "never stored". Without a stored value lastRunDate becomes the
        // load time in memory only, and nothing is written back.
        long lastRunMillis = settingsPrefs.getLong("AppLastRunDate", 0);
        if (lastRunMillis != 0)
            lastRunDate = new Date(lastRunMillis);
        else lastRunDate = today;

        // There is no fallback here: firstRunDate keeps its previous value, null on a fresh
        // process, until setFirstRunDate stores a valid date.
        long firstRunMillis = settingsPrefs.getLong("AppFirstRunDate", 0);
        if (firstRunMillis != 0)
            firstRunDate = new Date(firstRunMillis);

        // Missing keys become new Date(0), the epoch, so these two getters never return null after
        // load.
        lastPackagesReport = new Date(settingsPrefs.getLong("lastInstalledPackagesReport", 0));
        lastChrPrdsUpdate = new Date(settingsPrefs.getLong("LastChrPrdsUpdate", 0));
        // A value of 0 means the update-ready notice has no recorded show time.
        lastAppUpdateReadyShowTime = settingsPrefs.getLong("LastAppUpdateReadyShowTime", 0);

        // On a first run the discovery state is forced to 1 and persisted, overriding the value
        // read above.
        if (firstRun) {
            setFeatureDiscoveryState(1);
        }
    }

    public static PaymentController.GatewayType getFastChargeGateway() {
        return fastChargeGateway;
    }

    /**
     * Returns true at the first version whose change-log key exists. For example, {410, 420} is
     * true if either key is present, and an empty array returns false.
     */
    public static boolean hasAnyChangeLogShown(int[] versions) {
        for (final int v : versions)
            if (hasChangeLogShownForVersion(v))
                return true;

        return false; // none of the versions had been shown
    }

    /**
     * Tests only whether the key "ChangeLogShown_v" + version exists; the stored boolean itself is
     * not read.
     */
    public static boolean hasChangeLogShownForVersion(int version) {
        return settingsPrefs.contains("ChangeLogShown_v" + version);
    }

    /**
     * Opens the PaidBills file on first use and reuses it after that. It needs App.getContext() to
     * be ready at that moment, but does not need load.
     */
    private static SharedPreferences getPaidBillsPrefs() {
        if (paidBillsPrefs == null)
            paidBillsPrefs = App.getContext().getSharedPreferences("PaidBills", Context.MODE_PRIVATE);
        return paidBillsPrefs;
    }

    /**
     * True when no number is stored for the operator. Passing null to setUserPhoneNo removes the
     * key, because SharedPreferences treats putString with null as remove.
     */
    public static boolean hasNoPhoneNo(Operator2 operator) {
        return getUserPhoneNo(operator) == null;
    }

    /**
     * Checks only whether the key formed by concatenating billId and paymentId is present, as
     * markPaidBill writes it.
     */
    public static boolean hasPaidBill(String billId, String paymentId) {
        return getPaidBillsPrefs().contains(billId + paymentId);
    }

    /**
     * Compares the given string with the number stored for each of the three operators below. A
     * null argument returns false, and so does a case where none of the operators has a stored
     * number, because equals(null) is false.
     */
    public static boolean isMainOperator(String operatorName) {
        if (operatorName == null)
            return false;

        return operatorName.equals(getUserPhoneNo(Operator2.Irancell))
                || operatorName.equals(getUserPhoneNo(Operator2.HamrahAval))
                || operatorName.equals(getUserPhoneNo(Operator2.Rightel));
    }

    // RunCounter > 1 which means the app has been opened again
    public static boolean shouldShowRate() {
        // Because && binds tighter than ||, this reads as runCounter > 1 and either (never ranked
        // with rankNumber 0) or (dissatisfied with rankNumber below 2). Example: runCounter 3,
        // appRanked false and rankNumber 0 give true. After markRankedDissatisfied(true)
        // rankNumber is 2, so both branches fail and the result is false.
        return getRunCounter() > 1 &&
                ((!appRanked && getRankNumber() == 0) || dissatisfied && getRankNumber() < 2);
    }

    /**
     * Setting rankNumber to 2 is what makes shouldShowRate return false, whichever flag value is
     * passed.
     */
    public static void markRankedDissatisfied(boolean bool) {
        setRankNumber(2);
        setDissatisfied(bool);
    }

    /**
     * Shared by the boolean setters, which update their field before calling it. apply() updates
     * the in-memory preferences at once and writes the file in the background.
     */
    private static void putFlag(String name, boolean value) {
        settingsPrefs.edit().putBoolean(name, value).apply();
    }

    public static boolean getAnsweredAboutShowStartupAnim() {
        return answeredAboutShowStartupAnim;
    }

    public static void setAnsweredAboutShowStartupAnim(boolean answeredAboutShowStartupAnim) {
        AppSettings.answeredAboutShowStartupAnim = answeredAboutShowStartupAnim;
        putFlag("AnsweredAboutShowStartupAnim", answeredAboutShowStartupAnim);
    }

    /**
     * Dates that TimeUtils.isValidDate rejects are dropped silently: neither the field nor the
     * stored value changes.
     */
    public static void setFirstRunDate(Date date) {
        if (TimeUtils.isValidDate(date)) {
            firstRunDate = date;
            settingsPrefs.edit().putLong("AppFirstRunDate", firstRunDate.getTime()).apply();
        }
    }

    public static void setAppShared(boolean value) {
        appShared = value;
        putFlag("AppHasBeenShared", value);
    }

    /**
     * There is no validity check here. date must be non-null because getTime() is called on it.
     */
    public static void setLastRunDate(Date date) {
        AppSettings.lastRunDate = date;
        settingsPrefs.edit().putLong("AppLastRunDate", lastRunDate.getTime()).apply();
    }

    public static void setRankNumber(int rankNumber) {
        AppSettings.rankNumber = rankNumber;
        settingsPrefs.edit().putInt("AppWasRankedWithRankNumber", rankNumber)
                .apply();
    }

    public static void setChangeLogShown(boolean changeLogShown) {
        AppSettings.changeLogShown = changeLogShown;
        // Writes only the fixed v420 key; other versions are checked by key presence in
        // hasChangeLogShownForVersion.
        putFlag("ChangeLogShown_v420", changeLogShown);
    }

    public static void setDevUuid(String devUuid) {
        AppSettings.devUuid = devUuid;
        settingsPrefs.edit().putString("DevUUID", devUuid).apply();
    }

    /**
     * Stored by constant name, which load turns back into a constant with valueOf. A null argument
     * throws at name() after the field has already been assigned.
     */
    public static void setFastChargeGateway(PaymentController.GatewayType fastChargeGateway) {
        AppSettings.fastChargeGateway = fastChargeGateway;
        settingsPrefs.edit().putString("FastChargeGateway", fastChargeGateway.name())
                .apply();
    }

    public static void setFastChargeIntroduced(boolean fastChargeIntroduced) {
        AppSettings.fastChargeIntroduced = fastChargeIntroduced;
        putFlag("FastChargeIntroduced", fastChargeIntroduced);
    }

    /**
     * load also writes this method's key, FeatureDiscoveryState_v420, on a first run.
     */
    public static void setFeatureDiscoveryState(int featureDiscoveryState) {
        AppSettings.featureDiscoveryState = featureDiscoveryState;
        settingsPrefs.edit()
                .putInt("FeatureDiscoveryState_v420", featureDiscoveryState).apply();
    }

    public static void setGtoken(String gtoken) {
        AppSettings.gtoken = gtoken;
        settingsPrefs.edit().putString("gtoken", gtoken).apply();
    }

    public static void setGhabzinoToken(String ghabzinoToken) {
        AppSettings.ghabzinoToken = ghabzinoToken;
        settingsPrefs.edit().putString("GhabzinoToken", ghabzinoToken)
                .apply();
    }

    public static void setHasReadStmts(boolean hasReadStmts) {
        AppSettings.hasReadStmts = hasReadStmts;
        putFlag("HasReadAppStmts", hasReadStmts);
    }

    public static void setDissatisfied(boolean dissatisfied) {
        AppSettings.dissatisfied = dissatisfied;
        putFlag("IsDissatisfied", dissatisfied);
    }

    public static void setFirstRun(boolean firstRun) {
        AppSettings.firstRun = firstRun;
        putFlag("IsFirstRun", firstRun);
    }

    public static void setLanguageSet(boolean languageSet) {
        AppSettings.languageSet = languageSet;
        putFlag("IsLanguageSet", languageSet);
    }

    /**
     * Writes true under the concatenated key in the PaidBills file. Marking the same pair again
     * only rewrites the same key.
     */
    public static void markPaidBill(String billId, String paymentId) {
        getPaidBillsPrefs().edit().putBoolean(billId + paymentId, true).apply();
    }

    /**
     * Must not be null, since the Long is unboxed for putLong.
     */
    public static void setLastAppUpdateReadyShowTime(Long lastAppUpdateReadyShowTime) {
        AppSettings.lastAppUpdateReadyShowTime = lastAppUpdateReadyShowTime;
        settingsPrefs.edit()
                .putLong("LastAppUpdateReadyShowTime", lastAppUpdateReadyShowTime).apply();
    }

    public static void setLastChrPrdsHash(String lastChrPrdsHash) {
        AppSettings.lastChrPrdsHash = lastChrPrdsHash;
        settingsPrefs.edit()
                .putString("LastChrPrdsHash", lastChrPrdsHash).apply();
    }

    /**
     * Must be non-null. The date is stored as epoch milliseconds, which load reads back into a
     * Date.
     */
    public static void setLastChrPrdsUpdate(Date lastChrPrdsUpdate) {
        AppSettings.lastChrPrdsUpdate = lastChrPrdsUpdate;
        settingsPrefs.edit()
                .putLong("LastChrPrdsUpdate", lastChrPrdsUpdate.getTime()).apply();
    }

    /**
     * Counts whole units of TimeUtils.daysToMillis(1) since the first run, truncated by integer
     * division; for example, an elapsed time of 2.5 units gives 2. Returns -1 when no first-run
     * date exists or when that date is not before now.
     */
    public static long getDaysSinceFirstRun() {
        if (getFirstRunDate() == null)
            return -1;

        long now = new Date().getTime();
        long then = getFirstRunDate().getTime();

        if (now > then)
            return (now - then) / TimeUtils.daysToMillis(1);

        return -1;
    }

    public static Date getFirstRunDate() {
        return firstRunDate;
    }

    /**
     * Applies the same silent rejection as setFirstRunDate to dates that TimeUtils.isValidDate
     * refuses.
     */
    public static void setLastPackagesReport(Date lastPackagesReport) {
        if (TimeUtils.isValidDate(lastPackagesReport)) {
            AppSettings.lastPackagesReport = lastPackagesReport;
            settingsPrefs.edit()
                    .putLong("lastInstalledPackagesReport", lastPackagesReport.getTime())
                    .apply();
        }
    }

    public static void setNavBarIntroduced(boolean navBarIntroduced) {
        AppSettings.navBarIntroduced = navBarIntroduced;
        putFlag("NavBarWasIntroduced", navBarIntroduced);
    }

    /**
     * Only stores the given count; any incrementing happens in the caller.
     */
    public static void setRunCounter(int runCounter) {
        AppSettings.runCounter = runCounter;
        settingsPrefs.edit().putInt("RunCounter", runCounter).apply();
    }

    public static void setStartupAnim(boolean startAnim) {
        AppSettings.startupAnim = startAnim;
        putFlag("StartupAnim", startAnim);
    }

    public static void setUpdateBuild(int updateBuild) {
        AppSettings.updateBuild = updateBuild;
        settingsPrefs.edit().putInt("UpdateBuild", updateBuild).apply();
    }

    public static void setUpdateFilePath(String updateFilePath) {
        AppSettings.updateFilePath = updateFilePath;
        settingsPrefs.edit().putString("UpdateFilePath", updateFilePath)
                .apply();
    }

    /**
     * Stored by name() and read back with valueOf in load, so a null argument throws here.
     */
    public static void setUpdateVia(UpdateHandler.UpdateVia updateVia) {
        AppSettings.updateVia = updateVia;
        settingsPrefs.edit().putString("UpdateVia", updateVia.name()).apply();
    }

    /**
     * The key is "UserPhoneNo_" plus the enum name. No field caches it, so getUserPhoneNo,
     * hasNoPhoneNo and isMainOperator always read the file.
     */
    public static void setUserPhoneNo(Operator2 operator, String userPhoneNo) {
        settingsPrefs.edit().putString("UserPhoneNo_" + operator.name(), userPhoneNo).apply();
    }

    public static void setVolteTurnedOff(boolean volteTurnedOff) {
        AppSettings.volteTurnedOff = volteTurnedOff;
        putFlag("VolteTurnedOff", volteTurnedOff);
    }

    public static int getRankNumber() {
        return rankNumber;
    }

    public static boolean getChangeLogShown() {
        return changeLogShown;
    }

    public static int getFeatureDiscoveryState() {
        return featureDiscoveryState;
    }

    public static String getGtoken() {
        return gtoken;
    }

    public static String getGhabzinoToken() {
        return ghabzinoToken;
    }

    public static boolean getHasReadStmts() {
        return hasReadStmts;
    }

    public static boolean getFastChargeIntroduced() {
        return fastChargeIntroduced;
    }

    public static boolean getFirstRun() {
        return firstRun;
    }

    public static boolean getLanguageSet() {
        return languageSet;
    }

    public static Long getLastAppUpdateReadyShowTime() {
        return lastAppUpdateReadyShowTime;
    }

    public static String getLastChrPrdsHash() {
        return lastChrPrdsHash;
    }

    public static Date getLastChrPrdsUpdate() {
        return lastChrPrdsUpdate;
    }

    public static Date getLastPackagesReport() {
        return lastPackagesReport;
    }

    public static boolean getNavBarIntroduced() {
        return navBarIntroduced;
    }

    public static int getRunCounter() {
        return runCounter;
    }

    public static boolean getStartupAnim() {
        return startupAnim;
    }

    public static int getUpdateBuild() {
        return updateBuild;
    }

    public static String getUpdateFilePath() {
        return updateFilePath;
    }

    public static UpdateHandler.UpdateVia getUpdateVia() {
        return updateVia;
    }

    /**
     * Reads the file on each call and returns null when nothing is stored for that operator.
     */
    public static String getUserPhoneNo(Operator2 operator) {
        return settingsPrefs.getString("UserPhoneNo_" + operator.name(), null);
    }

    public static boolean getVolteTurnedOff() {
        return volteTurnedOff;
    }
}
