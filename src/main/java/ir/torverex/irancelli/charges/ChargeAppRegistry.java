/*
 * Keeps a fixed table of app entries and looks them up by key through one lazily created shared
 * instance. The constructor copies the array into a LinkedHashMap, so lookups are constant-time
 * and iteration keeps the declared order.
 */
package ir.torverex.irancelli.charges;

import ir.torverex.irancelli.model.AppInfo;

import java.util.LinkedHashMap;

public class ChargeAppRegistry {

    private final LinkedHashMap<String, AppInfo> appsByKey;
    private final AppInfo[] apps = new AppInfo[]{
        new AppInfo("com.sibche.aspardproject.app", "up"),
        new AppInfo("com.myirancell", "New_MyIrancell"),
        new AppInfo("com.mtni.myirancell", "MyIrancell"),
        new AppInfo("ir.resaneh1.iptv", "rubika"),
        new AppInfo("com.adpdigital.mbs.ayande", "hamrah_kart"),
        new AppInfo("ir.hafhashtad.android780", "780"),
        new AppInfo("ir.sep.sesoot", "724"),
        new AppInfo("ir.tgbs.peccharge", "TOP"),
        new AppInfo("com.sadadpsp.eva", "iva"),
        new AppInfo("com.bpm.sekeh", "sekeh"),
        new AppInfo("ir.rightel.myrightel", "my_rightel"),
        new AppInfo("ir.mci.ecareapp", "hamrahe_man"),
        new AppInfo("ir.ayantech.ghabzino", "ghabzino"),
        new AppInfo("org.rayanmehr.echarge.app", "e_charj_new"),
        new AppInfo("ir.rayacoder.apps.baste_3g_irancell", "baste_internet_irancell")
    };
    private static ChargeAppRegistry instance;

    public ChargeAppRegistry() {
        // The map is sized to the array length, and each entry is stored under its getKey() value,
        // so a repeated key would keep only the last entry.
        appsByKey = new LinkedHashMap<>(apps.length);
        for (AppInfo app : apps) {
            appsByKey.put(app.getKey(), app);
        }
    }

    public static ChargeAppRegistry getInstance() {
        if (instance == null) {
            instance = new ChargeAppRegistry();
        }
        return instance;
    }

    public AppInfo findApp(String packageName) {
        // A null key and an unlisted key both give null, so callers must handle a missing entry.
        if (packageName == null) return null;
        return appsByKey.get(packageName);
    }

}
