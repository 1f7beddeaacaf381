/*
 * Stores charge orders as JSON in app-private files: a history list in ChargeHistory_v2.json,
 * newest first, and single orders in files named by the caller. getHistory loads the list once
 * into a static field, and addToHistory edits that same list and writes it back through
 * saveHistory, so the file follows the in-memory list. Read errors are logged or swallowed and
 * give an empty list or null instead of an exception.
 */
package ir.torverex.irancelli.charges;

import android.content.Context;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;

import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/** repository for saved charge-configs. */
public class ChargeRepository {
    /**
     * Cached list shared by getHistory and addToHistory; it is null until the first getHistory
     * call.
     */
    private static LinkedList<ChargeOrder> chargeHistory;

    // add a charge to the saved history, keeping at most 50 entries.
    public static void addToHistory(Context context, ChargeOrder config) {
        LinkedList<ChargeOrder> history = getHistory();
        // Dropping the oldest entry before adding keeps the size at 50: with 50 entries, one is
        // removed and the new one makes 50 again.
        if (history.size() >= 50) history.removeLast();
        history.addFirst(config);
        saveHistory(history, context);
    }

    // delete the saved charge configs history file.
    public static void clearHistory(Context context) {
        context.deleteFile("ChargeHistory_v2.json");
    }

    // return the charge history, loading it from the file on first use.
    public static LinkedList<ChargeOrder> getHistory() {
        if (chargeHistory == null) chargeHistory = loadHistory(App.getContext());
        return chargeHistory;
    }

    private static LinkedList<ChargeOrder> loadHistory(Context context) {
        LinkedList<ChargeOrder> result = new LinkedList<>();
        try {
            String file;
            // A missing file lands in the FileNotFoundException catch and gives an empty list.
            if ((file = FileStore.readFile(context, "ChargeHistory_v2.json")) != null) {
                JSONArray jv = (JSONArray) new JSONTokener(file).nextValue();
                ChargeOrder config;
                for (int i = 0; i < jv.length(); i++) {
                    try {
                        // An entry whose ChargeOrder constructor throws ClassNotFoundException is
                        // skipped alone; a JSONException instead ends the loop, keeping the
                        // entries read before it.
                        config = new ChargeOrder(jv.getJSONObject(i));
                        // Rightel or Irancell orders of type Direct_Wonderful with card id -1 are
                        // dropped while loading, so they also disappear from the file on the next
                        // save.
                        if ((config.getOperator() == Operator2.Rightel || config.getOperator() == Operator2.Irancell)
                            && config.getType() == ChargeOrder.ChargeType.Direct_Wonderful && config.getCardId() == -1) continue;
                        result.addLast(config);
                    } catch (ClassNotFoundException ignored) {}
                }
            }
        } catch (FileNotFoundException ignored) {} catch (JSONException e) {
            Logger.logError("chargeConfigRepo", e, "Couldn't read all ChargeConfigs from file 'ChargeHistory_v2.json' because of JSONException.");
        }
        return result;
    }

    public static ChargeOrder loadCharge(Context context, String filename) {
        try {
            String file;
            // Returns null when the file is missing, is not valid JSON, or the constructor throws
            // ClassNotFoundException.
            if ((file = FileStore.readFile(context, filename)) != null) return new ChargeOrder(file);
        } catch (FileNotFoundException ignored) {} catch (JSONException e) {
            Logger.logError("chargeConfigRepo", e, "Couldn't read ChargeConfig from file '" + filename + "' because of JSONException.");
        } catch (ClassNotFoundException ignored) {}
        return null;
    }

    public static void saveHistory(LinkedList<ChargeOrder> configs, Context context) {
        JSONArray array = new JSONArray();
        // An order that fails toJson is logged and left out, and the remaining orders are still
        // written.
        for (ChargeOrder c : configs)
            try {
                array.put(c.toJson());
            } catch (Exception e) {
                Logger.logError("chargeConfigRepo", e, "Couldn't convert ChargeConfigs to json object.");
            }

        FileStore.writeFile(context, "ChargeHistory_v2.json", Context.MODE_PRIVATE, array.toString());
    }

    public static void saveCharge(ChargeOrder config, Context context, String filename) {
        try {
            // On a JSONException nothing is written, so an older file under that name stays as it
            // was.
            FileStore.writeFile(context, filename, Context.MODE_PRIVATE, config.toJson().toString());
        } catch (JSONException e) {
            Logger.logError("chargeConfigRepo", e, "Couldn't create Json Object of ChargeConfig to save in the file.");
        }
    }
}
