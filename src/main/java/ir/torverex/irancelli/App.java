package ir.torverex.irancelli;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.Date;

import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.Notifier;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.services.chr.ChRPrdsUpdaterJobScheduler;
import ir.torverex.irancelli.services.chr.ChRPrdsUpdaterService;
import ir.torverex.irancelli.services.update.AppUpdaterJobScheduler;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;

/**
 * The application: holds the app-wide context and JSON converters, tells which market this build
 * is for, and runs the start-up work.
 */
public class App extends Application {

    /** The markets a build is made for; each build is for one. */
    public enum Market {
        irancelliserver,
        cafebazaar
    }

    /**
     * The one place a build's market is fixed; isMarket, and through it every store name, link and
     * rating intent in AppConfig, reads only this value.
     */
    private static final Market MARKET = Market.irancelliserver;

    /**
     * Null until onCreate runs, so getContext and onMainActivityCreated must not be called before
     * the application is created.
     */
    private static Context context;
    /**
     * Unknown JSON properties are skipped, so a field the server adds does not make parsing fail.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Gson jsonConverter = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: enums such as SimpleFormTheme resolve their colours with it when first used.
        context = getApplicationContext();
        // Settings are loaded and analytics set up before countRun, which reads and writes the run
        // counter and logs events.
        AppSettings.load(this);
        Analytics.init(this);
        countRun();
        Notifier.init(this);
        NetUtil.initHttpClient();
        NetUtil.startUpdateDownload(this);
        // Both jobs are scheduled with this one scheduler.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ChRPrdsUpdaterJobScheduler.scheduleJob(this, jobScheduler);
        AppUpdaterJobScheduler.scheduleJob(this, jobScheduler);
    }

    /** One run per start of the app; the rating prompt waits for a later run. */
    private static void countRun() {
        AppSettings.setRunCounter(AppSettings.getRunCounter() + 1);
        // The first-run flag is cleared only when MainFragment's intro ends, so a first run that
        // closes before then records the first-run date again on the next start.
        if (AppSettings.getFirstRun()) {
            AppSettings.setFirstRunDate(new Date());
            Analytics.logEvent(Analytics.Event.FirstRun);
        }
        Analytics.logEventWithParams(Analytics.Event.RunCounter,
                new Analytics.Params().putLong(Analytics.EventParam.AppOpen_RunCounter, AppSettings.getRunCounter()));
    }

    public static Context getContext() {
        return context;
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static Gson getJsonConverter() {
        return jsonConverter;
    }

    public static boolean isMarket(Market market) {
        return MARKET == market;
    }

    /**
     * Whether a one-time password read from an SMS is put on the clipboard for the user to paste,
     * rather than filled in.
     */
    public static boolean isClipboardOtpMode() {
        return false;
    }

    /** Whether one-time passwords are shown on an overlay instead of the form's own field. */
    public static boolean isOverlayMode() {
        return false;
    }

    public static boolean isOtpReaderDisabled() {
        return false;
    }

    /** Whether payment forms ask for one password only. */
    public static boolean isSinglePassMode() {
        return false;
    }

    /** The main screen asks the updater for a check and the catalogue for a refresh. */
    public static void onMainActivityCreated() {
        // Bound here and unbound in onMainActivityDestroyed; the two calls must stay paired.
        AppUpdaterServiceClient.bind(context);
        context.startService(new Intent(context, ChRPrdsUpdaterService.class));
    }

    public static void onMainActivityDestroyed() {
        AppUpdaterServiceClient.unbind();
    }
}
