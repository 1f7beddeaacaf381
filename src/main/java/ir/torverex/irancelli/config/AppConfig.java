package ir.torverex.irancelli.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;

/**
 * Opens this app's page in an app store: in any store app that opens market links, or in one
 * named store (Google Play, Cafe Bazaar, Myket).
 */
public class AppConfig {
    private static AppConfig instance;

    /**
     * Each store's app package and the link prefix that this app's package name is appended to.
     */
    public final StorePref playStorePref = new StorePref("com.android.vending", "market://details?id=");
    public final StorePref bazaarPref = new StorePref("com.farsitel.bazaar", "bazaar://details?id=");
    public final StorePref myketPref = new StorePref("ir.mservices.market", "myket://details?id=");

    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    /**
     * Whether some app can open this app's page: with storeOnly, a store app that opens market://
     * links; otherwise the store's web page in a browser also counts.
     */
    public boolean canOpenMarket(boolean storeOnly) {
        PackageManager pm = App.getContext().getPackageManager();
        if (!pm.queryIntentActivities(marketIntent(true), 0).isEmpty())
            return true;
        // The web page counts only when storeOnly is false.
        return !storeOnly && !pm.queryIntentActivities(marketIntent(false), 0).isEmpty();
    }

    /** Opens this app's page in a store app, or with storeOnly false in the web page if no store app can. */
    public void openMarket(boolean storeOnly) {
        Context context = App.getContext();
        try {
            // marketIntent adds NEW_TASK, which is needed because the application context is not
            // an activity.
            context.startActivity(marketIntent(true));
        } catch (ActivityNotFoundException e) {
            if (storeOnly) {
                Logger.logFailure("AppConfig", "No store app can open the app's page.", e);
                return;
            }
            try {
                context.startActivity(marketIntent(false));
            } catch (ActivityNotFoundException e2) {
                Logger.logFailure("AppConfig", "No app can open the app's store page.", e2);
            }
        }
    }

    /** The store this build is published in: Cafe Bazaar for the Bazaar build, Google Play otherwise. */
    public String getStoreName() {
        return App.isMarket(App.Market.cafebazaar) ? "بازار" : "گوگل پلی";
    }

    /** The name of the place the share link downloads the app from. */
    public String getAppName() {
        return App.isMarket(App.Market.cafebazaar) ? "کافه بازار" : "گوگل پلی";
    }

    public String getShareTitle() {
        return App.getContext().getString(R.string.app_name);
    }

    /** The web address of this app's page in its store. */
    public String getShareUrl() {
        String packageName = App.getContext().getPackageName();
        return App.isMarket(App.Market.cafebazaar) ? "https://cafebazaar.ir/app/" + packageName
                : "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Opens this app's rating page in the store app of this build; false when that store app is not
     * installed.
     */
    public boolean openRatingPage(Activity activity) {
        String packageName = activity.getPackageName();
        // Bazaar gets ACTION_EDIT on its details link and Play gets ACTION_VIEW; setPackage keeps
        // another store from taking the intent.
        Intent intent = App.isMarket(App.Market.cafebazaar)
                ? new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + packageName)).setPackage(bazaarPref.storePackage)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).setPackage(playStorePref.storePackage);
        try {
            // Started from the activity itself, so no NEW_TASK flag is needed.
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.logFailure("AppConfig", "The store app can't open the rating page.", e);
            return false;
        }
    }

    /** Opens a Cafe Bazaar link (e.g. bazaar://details?id=...) in the Bazaar app; false when it can't. */
    public boolean openInBazaar(String uri) {
        // NEW_TASK because it is started from the application context rather than an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(bazaarPref.storePackage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.logFailure("AppConfig", "Cafe Bazaar can't open " + uri, e);
            return false;
        }
    }

    private static Intent marketIntent(boolean storeLink) {
        String packageName = App.getContext().getPackageName();
        String link = (storeLink ? "market://details?id=" : "https://play.google.com/store/apps/details?id=") + packageName;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** One store: its app's package and its link to an app's page. */
    public static class StorePref {
        private final String storePackage;
        private final String detailsLink;

        /**
         * Package-private: only AppConfig makes these.
         */
        StorePref(String storePackage, String detailsLink) {
            this.storePackage = storePackage;
            this.detailsLink = detailsLink;
        }

        /** Whether the store's app is installed. */
        public boolean canOpen() {
            try {
                // Flags 0: only whether the package exists matters.
                App.getContext().getPackageManager().getPackageInfo(storePackage, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Opens this app's page in the store's app. */
        public void open() {
            Context context = App.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailsLink + context.getPackageName()))
                    .setPackage(storePackage)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logFailure("AppConfig", "The store app " + storePackage + " can't open the app's page.", e);
            }
        }
    }
}
