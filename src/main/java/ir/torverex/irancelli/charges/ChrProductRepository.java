/*
 * Keeps the internet-pack product list up to date and serves it as a parsed ChrProducts object.
 * startUpdate first asks the irancelli server and falls back to the ChR server when that gives
 * nothing usable. It then validates and prunes the JSON, writes it to ChR_Last_Prds.json with its
 * MD5 hash, and clears the in-memory cache. getCachedProducts reparses that file, or the bundled
 * asset when the file is missing or broken, and keeps the result until the next successful update.
 * A static time window with an operation id stops two updates from running together, and a
 * read-write lock keeps file reads apart from writes.
 */
package ir.torverex.irancelli.charges;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.TimeUtils;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import ir.torverex.irancelli.exceptions.ProductsProtocolException;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.util.Pair;
import ir.torverex.irancelli.widget.StepViewHolder;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.model.PackGroup;
import ir.torverex.irancelli.model.ChrProducts;
import io.reactivex.rxjava3.schedulers.Schedulers;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.device.SessionToken;
import ir.torverex.irancelli.neterror.ApiException;
import ir.torverex.irancelli.net.HttpRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.SSLException;

public class ChrProductRepository {
    /**
     * Seven days; isCacheStale treats any older update as needing a new one.
     */
    private static final long cacheValidMillis = TimeUtils.daysToMillis(7L);
    /**
     * Parsed products, null until getCachedProducts loads them, and reset to null by clearCache
     * after each successful update.
     */
    private static ChrProducts cachedProducts;
    /**
     * Guards ChR_Last_Prds.json: saveProductsToFile writes it under the write lock, and
     * readCachedProducts reads it under the read lock.
     */
    private static final ReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Id of the update that last claimed the fetch window; only that update may reopen the window
     * in resetLastFetch.
     */
    private static int activeOperationId;
    /**
     * Start time of the claimed fetch window, or -1 when no update holds it.
     */
    private static long lastFetchTime = -1L;

    private static Single<Integer> chainResult(final Integer result) {
        // Reloads the cache through productsObservable and then emits the given code unchanged, so
        // updateTask's subscribers get the code only after the products are loaded again.
        return productsObservable().toSingle(() -> result);
    }

    private static Integer failureCode(Throwable err) {
        // Any error in the update chain becomes -1; doOnError has already logged the error itself.
        return -1;
    }

    private static Single<String> fetchFromChrServer(boolean https) {
        // The request starts on the io scheduler, and the callback later completes the single with
        // the body or an error.
        return Single.<String>create(e -> ChrProductRepository.requestChrServer(https, e)).subscribeOn(Schedulers.io());
    }

    /**
     * RxJava refuses a null result, so the callback's null ("no usable data") arrives as an error;
     * it is read as an empty answer.
     */
    private static Single<String> fetchFromIrancelliServer(Context context) {
        return Single.<String>create(e -> ChrProductRepository.requestIrancelliServer(context, e)).subscribeOn(Schedulers.io())
            .onErrorReturnItem("");
    }

    /**
     * downloads the products from the ChR server unless a result is already available
     *
     * @return the given result or the processed ChR server response
     */
    private static Single<Pair<String, String>> fetchOrUseResult(Pair<String, String> r) {
        if (r != null) return Single.just(r);
        // Reached only when the irancelli answer was empty or invalid. The ChR answer is then
        // processed on the computation scheduler, and its errors flow into startUpdate's error
        // handling.
        return fetchFromChrServer(true)
            .observeOn(Schedulers.computation())
            .map(ChrProductRepository::processChrResponse);
    }

    private static void clearCache(Pair<String, String> r) {
        // Setting the cache to null makes the next getCachedProducts parse the freshly written
        // file.
        cachedProducts = null;
    }

    private static String decodeHash(String s) {
        try {
            // The MD5 of the whole response text is compared with the stored hash to detect
            // unchanged data; on any exception this returns null and that comparison is skipped.
            return AppUtil.computeMd5(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static void requestIrancelliServer(Context context, SingleEmitter<String> emitter) {
        try {
            HttpRequest.get("https://api.service.example/irc-v0/chrproducts")
                .header("Accept", "application/json")
                .header("ptoken", "YOUR_PTOKEN")
                .header("gtoken", SessionToken.getToken())
                .header("device-id", AppUtil.getAndroidId(context))
                .build().enqueue(new ProductsUpdateCallback(emitter));
        } catch (Exception err) {
            // Gives the same null answer as the callback, so a failure to build the request also
            // ends up asking the ChR server.
            emitter.onSuccess(null);
            Logger.logError("ChRProductRepository", err, "Couldn't update chr products from irancelli server because of an unexpected error.");
        }
    }

    /**
     * fetch products from chr server
     */
    private static void requestChrServer(boolean https, final SingleEmitter<String> emitter) {
        try {
            HttpRequest.get((https ? "https" : "http") + "://chr724.ir/services/v3/EasyCharge/initializeDataCategorizedFormat")
                .header("Accept", "application/json; charset=UTF-8")
                .build().enqueue(new ProductsInitCallback(emitter));
        } catch (Exception e) {
            // Wrapped in a RuntimeException, as ProductsInitCallback.onError does, which is why
            // logFetchError looks at getCause().
            emitter.onError(new RuntimeException(e));
        }
    }

    private static void logFetchError(Context context, Throwable t) {
        // ChR fetch errors arrive with an ApiException wrapped once or twice, and the inner one of
        // those two levels is used. Any other error is logged as a generic update failure.
        if (t.getCause() instanceof ApiException) {
            ApiException ex;
            if ((t.getCause()).getCause() instanceof ApiException)
                ex = (ApiException) t.getCause().getCause();
            else
                ex = (ApiException) t.getCause();

            // A nonzero status code means a reply arrived, so code, body and detail are logged;
            // otherwise only the message is. In both branches a connection type of 2 sends the
            // report to logError with the internet-connection prefix, and any other value sends it
            // to logFailure.
            if (ex.getStatusCode() != 0) {
                String errMsg = "fetchChRPrdsFromChRServer() threw an error when tried to make a connection to ChR server. " +
                    "Error details are:" + "\n" +
                    "\tError Code: " + ex.getStatusCode() + "\n" +
                    "\tError Body: " + ex.getBody() + "\n" +
                    "\tError Detail: " + ex.getDetail();

                if (NetUtil.getConnectionType(context) == 2)
                    Logger.logError("ChRProductRepository", t.getCause(), "Device has internet connection but " + errMsg);
                else
                    Logger.logFailure("ChRProductRepository", errMsg, t.getCause());
            } else {
                if (NetUtil.getConnectionType(context) == 2)
                    Logger.logError("ChRProductRepository", t.getCause(), "Device has internet connection but fetchChRPrdsFromChRServer() threw an error when tried to make a connection to ChR server. " +
                        "Error details are:" + "\n" + ex.getMessage());
                else
                    Logger.logFailure("ChRProductRepository", "fetchChRPrdsFromChRServer() threw an error when tried to make a connection to ChR server. " +
                        "Error details are:" + "\n" + ex.getMessage(), t.getCause());
            }
        } else {
            Logger.logError("ChRProductRepository", t, "couldn't update Chr products json file because of an error.");
        }
    }

    /**
     * loads the cached products on the io scheduler
     *
     * @return the loading task
     */
    public static Completable productsObservable() {
        // Completes after getCachedProducts has run, which loads and caches the products if
        // needed; the returned object is discarded.
        return Completable.fromCallable(ChrProductRepository::getCachedProducts).subscribeOn(Schedulers.io());
    }

    /**
     * starts the products update and ignores its result
     *
     * @param context the context which executes this function
     */
    public static void refreshProducts(Context context) {
        try {
            // Subscribing with no handlers runs the whole chain; the result code is discarded.
            updateTask(context).subscribe();
        } catch (Throwable t) {
            Logger.logException("ChRProductRepository", t);
        }
    }

    /**
     * cache refresh task
     *
     * @param context      context
     * @param operationId  operation id
     * @return result code rxsingle
     */
    public static Single<Integer> startUpdate(Context context, int operationId) {
        Date now = new Date();
        Date prevDate = AppSettings.getLastChrPrdsUpdate();
        // Returns code 1 when the last saved update is under six hours old, or falls on the same
        // day counted from the epoch in UTC. Example: the last update was at 23:00 and it is now
        // 03:00 the next day; the days differ, but 4 hours < 6, so the update is skipped.
        if (Math.abs(now.getTime() - prevDate.getTime()) < 6 * 3600 * 1000L ||
            now.getTime() / TimeUtils.daysToMillis(1L) == prevDate.getTime() / TimeUtils.daysToMillis(1L))
            return Single.just(1).observeOn(AndroidSchedulers.mainThread());

        // Opens the window when none is claimed or the last claim is at least 4 minutes old.
        // Example: a claim at 10:00 makes a call at 10:03 return 0, but a call at 10:04 proceeds
        // even if the first update is still running.
        if (lastFetchTime < 0 || Math.abs(System.currentTimeMillis() - lastFetchTime) >= 4 * 60000L) {
            // The window is claimed when the stream is built, not when it is subscribed, and
            // reopened when the update ends. An unsubscribed single still blocks others for 4
            // minutes.
            lastFetchTime = System.currentTimeMillis();
            activeOperationId = operationId;
            // The order matters: the file is saved on io, the error is logged before onErrorReturn
            // swallows it, and the cache is cleared on the main thread only after the save step
            // has run. Success gives 2 and failure gives -1.
            return fetchFromIrancelliServer(context)
                .observeOn(Schedulers.computation())
                .flatMap(v -> ChrProductRepository.fetchOrUseResult(ChrProductRepository.processIrancelliResponse(v)))
                .observeOn(Schedulers.io())
                .doOnSuccess(x -> saveProductsToFile(context, x))
                .doOnError(e -> ChrProductRepository.logFetchError(context, e))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(ChrProductRepository::clearCache)
                .map(ChrProductRepository::successCode)
                .onErrorReturn(ChrProductRepository::failureCode)
                .doFinally(() -> ChrProductRepository.resetLastFetch(operationId));
        } else {
            new StringBuilder().append("Operation with id " + operationId + " couldn't own the service so it is canceled.");
            // Code 0 means another update owns the fetch window.
            return Single.just(0).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Returns null to make fetchOrUseResult ask the ChR server, a pair with null JSON when the
     * hash matches the stored one, or the pruned JSON with its hash.
     */
    private static Pair<String, String> processIrancelliResponse(String v) {
        if (TextUtils.isEmpty(v)) {
            return null;
        }

        String hashStr = decodeHash(v);
        if (hashStr != null) {
            if (hashStr.equalsIgnoreCase(AppSettings.getLastChrPrdsHash())) return new Pair<>(null, hashStr);
        }

        StepViewHolder<Boolean, String, Throwable> shareVh = tryParseProducts(v);
        if (shareVh.first) {
            return new Pair<>(shareVh.second, hashStr);
        } else {
            // Invalid irancelli data is logged but not thrown, so the ChR server is still tried.
            Logger.logError("ChRProductRepository", shareVh.third,
                "Returned ChR Products Json Str from 'irancelli server' is invalid.");
            return null;
        }
    }

    private static Pair<String, String> processChrResponse(final String r) {
        // Unlike the irancelli path, every problem here throws because no further source is left;
        // startUpdate turns the error into -1.
        if (r == null)
            throw new RuntimeException("Returned ChR Products Json Str from 'ChR server' is invalid. it is null!");

        String hashStr = decodeHash(r);
        if (hashStr != null) {
            // For unchanged data, the null JSON tells saveProductsToFile to keep the existing file
            // and only record the update time.
            if (hashStr.equalsIgnoreCase(AppSettings.getLastChrPrdsHash())) return new Pair<>(null, hashStr);
        }

        StepViewHolder<Boolean, String, Throwable> shareVh = tryParseProducts(r);
        if (shareVh.first) {
            return new Pair<>(shareVh.second, hashStr);
        } else {
            throw new RuntimeException("Returned ChR Products Json Str from 'ChR server' is invalid.", shareVh.third);
        }
    }

    /**
     * starts an update when the cache is stale
     *
     * @param context context
     * @return status code of the update, or 3 when no update was needed
     */
    public static Single<Integer> updateIfNeeded(Context context) {
        if (isCacheStale()) {
            // Each stale check uses a fresh positive id, so resetLastFetch can tell this update
            // apart from later ones.
            return startUpdate(context, AppUtil.nextPositiveInt());
        } else {
            // Code 3: the cache is younger than seven days, so nothing is fetched.
            return Single.just(3).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * runs the update and reloads the cached products afterwards, keeping the result code
     */
    public static Single<Integer> updateTask(Context context) {
        return updateIfNeeded(context).flatMap((result) -> chainResult(result)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * saves the downloaded products json and its hash
     */
    private static void saveProductsToFile(Context context, Pair result) {
        // The update time is set first, even for unchanged data, so startUpdate and isCacheStale
        // count this as a fresh update.
        AppSettings.setLastChrPrdsUpdate(new Date());
        if (result.first == null) return;
        cacheLock.writeLock().lock();
        try {
            // The hash is stored only when the file write reports success, so after a failed write
            // the old hash stays and the next identical download is written again.
            if (FileStore.writeFile(context, "ChR_Last_Prds.json", Context.MODE_PRIVATE, (String) result.first)) AppSettings.setLastChrPrdsHash((String) result.second);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    private static Integer successCode(Pair result) {
        // Every successful update gives 2, whether the data changed or not.
        return 2;
    }

    private static void resetLastFetch(int operationId) {
        // Skipped when a newer update owns the window, so the end of an older stream does not
        // reopen it under the newer one.
        if (activeOperationId == operationId) lastFetchTime = -1L;
    }

    /**
     * parses and validates the json string
     *
     * @return whether it succeeded, the json to store and the error if it failed
     */
    private static StepViewHolder<Boolean, String, Throwable> tryParseProducts(String str) {
        try {
            // Parses with fix on, so the limit on invalid packs applies; only the pruned JSON text
            // is kept and the parsed objects are dropped.
            return new StepViewHolder<>(true, parseProductsJson(str, true).second, null);
        } catch (Throwable t) {
            return new StepViewHolder<>(false, null, t);
        }
    }

    public static ChrProducts getCachedProducts() {
        // A null result from readCachedProducts is not cached, so each call retries the load until
        // one succeeds.
        if (cachedProducts == null) cachedProducts = readCachedProducts(App.getContext());
        return cachedProducts;
    }

    /**
     * parses the json string and gets the products
     *
     * @return the products and the json string to store, without the removed invalid parts
     */
    private static Pair<ChrProducts, String> parseProductsJson(String jsonStr, boolean fix) {
        // Expected shape: products.internetPackage, then operator code, then sim type name, then
        // category name mapping to an array of packs.
        if (TextUtils.isEmpty(jsonStr)) throw new IllegalArgumentException("jsonStr is null.");
        HashMap<String, ArrayList<PackGroup<InternetPack>>> mtnPacks = new HashMap<>(), mci_packs = new HashMap<>(), rel_packs = new HashMap<>();
        ObjectNode packsNode;
        ObjectNode jProds;
        try {
            // The root must be a JSON object; any other kind fails the cast, and that error
            // reaches the caller as a thrown error.
            jProds = (ObjectNode) App.getObjectMapper().readTree(jsonStr);
            JsonNode chrIpNode = jProds.path("products").path("internetPackage");
            if (chrIpNode.isMissingNode())
                throw new ProductsProtocolException("there is some serous problems in parsing charge reseller json object." +
                    "maybe 'products' or 'internetPackage' json keys was removed from json hierarchy. The new json was rejected");
            packsNode = (ObjectNode) chrIpNode;
        } catch (IOException e) {
            throw new RuntimeException("There is some serious problems in parsing charge reseller json object. The new json was rejected.", e);
        }
        // Each removal below edits jProds in place through the iterators, so the tree serialized
        // at the end holds only what was accepted.
        Iterator<Map.Entry<String, JsonNode>> opIt = packsNode.fields();
        Throwable lastError = null;
        int purged = 0;
        boolean isFixed = false;
        while (opIt.hasNext()) {
            Map.Entry<String, JsonNode> opJe = opIt.next();
            HashSet<String> supportedSimTypes;
            HashMap<String, ArrayList<PackGroup<InternetPack>>> opPrds;
            // Only rtl, mtn and mci are known, each with its own set of allowed sim type names;
            // any other operator is removed and logged.
            switch (opJe.getKey()) {
                case "rtl":
                    supportedSimTypes = InternetPack.SimType.getSimTypeNames();
                    opPrds = rel_packs;
                    break;
                case "mtn":
                    supportedSimTypes = InternetPack.SimType.getAllPersianNames();
                    opPrds = mtnPacks;
                    break;
                case "mci":
                    supportedSimTypes = InternetPack.SimType.getMobileNames();
                    opPrds = mci_packs;
                    break;
                default:
                    Logger.logWarning("ChRProductRepository", "New unknown operator has been added to the internet packs of ChR Json Str. the operator code is: " + opJe.getKey());
                    opIt.remove();
                    isFixed = true;
                    continue;
            }
            // iterate sim types
            Iterator<Map.Entry<String, JsonNode>> stIt = opJe.getValue().fields();
            while (stIt.hasNext()) {
                Map.Entry<String, JsonNode> stJe = stIt.next();
                // Keys are trimmed before the check, and the trimmed name becomes the key in the
                // result map.
                String simTypeName = stJe.getKey().trim();
                String stStr = simTypeName;
                if (!supportedSimTypes.contains(stStr)) {
                    Logger.logWarning("ChRProductRepository", "New unknown simType '" + stStr + "' has been added to the Operator '" + opJe.getKey() + "' in ChR Json String of Internet packs.");
                    stIt.remove();
                    isFixed = true;
                    continue;
                }
                // iterate sub category
                Iterator<Map.Entry<String, JsonNode>> sbgIt = stJe.getValue().fields();
                ArrayList<PackGroup<InternetPack>> packGroups = new ArrayList<>(stJe.getValue().size());
                while (sbgIt.hasNext()) {
                    Map.Entry<String, JsonNode> sbgJe = sbgIt.next();
                    ArrayList<InternetPack> distinctPrds = new ArrayList<>(
                        sbgJe.getValue().size());
                    for (Iterator<JsonNode> prdIt = sbgJe.getValue().elements(); prdIt.hasNext(); ) {
                        JsonNode p = prdIt.next();
                        InternetPack ip;
                        try {
                            // A pack that fails to map onto InternetPack is removed and counted,
                            // and lastError keeps only the most recent failure.
                            ip = App.getObjectMapper().treeToValue(p, InternetPack.class);
                            distinctPrds.add(ip);
                        } catch (Exception ex) {
                            prdIt.remove();
                            purged++;
                            isFixed = true;
                            lastError = ex;
                        }
                    }

                    // A category left with no valid packs is removed, and a sim type left with no
                    // categories is removed the same way below.
                    if (distinctPrds.size() == 0) {
                        Logger.logWarning("ChRProductRepository", "In the newly downloaded ChR products json string the category '" + sbgJe.getKey() + "from SimType '" + stStr + "' of operator '" + opJe.getKey() + "' hasn't any valid internet pack and is empty. So it was removed from the final json tree and was ignored.");
                        isFixed = true;
                        sbgIt.remove();
                        continue;
                    }
                    packGroups.add(new PackGroup<>(sbgJe.getKey().trim(), distinctPrds));
                }
                if (packGroups.size() == 0) {
                    Logger.logWarning("ChRProductRepository", "In the newly downloaded ChR products json string the SimType '" + stStr + "' of operator '" + opJe.getKey() + "' hasn't any valid sub category and is empty. So it was removed from the final json tree and was ignored.");
                    isFixed = true;
                    stIt.remove();
                } else opPrds.put(stStr, packGroups);
            }
            // An operator with no usable sim type rejects the whole JSON, whatever the fix flag
            // is.
            if (opPrds.size() == 0) {
                throw new ProductsProtocolException("Downloaded ChR products json string has a new protocol so the json was rejected " +
                    " Because operator '" + opJe.getKey() + "' hasn't any known SimType in the new Json.");
            }
            // Allowed sim types that are absent are only logged.
            if (fix) {
                for (String st : supportedSimTypes)
                    if (!opPrds.containsKey(st))
                        Logger.logWarning("ChRProductRepository", "SimType '" + st + "' is not exists in the new downloaded ChR products json string of operator '" + opJe.getKey() + "'. The problem was ignored.");
            }
        }
        if (fix && lastError != null) {
            // With fix on, up to 10 bad packs are tolerated and logged, and 11 or more reject the
            // JSON. Reading the cached file passes fix false, so there bad packs are simply
            // dropped.
            if (purged > 10) {
                throw new ProductsProtocolException("More than 10 invalid ChR Products found in the newly downloaded json str. So the json was rejected. One of the occurred errors is in the cause section.", lastError);
            } else
                Logger.logError("ChRProductRepository", lastError, "There is some problems in parsing charge reseller json object. Cannot deserialize one or 'more' ChRInternetPack Object(s) but the number of invalid products was not exceeded the limit(10) so it is ignored.");
        }
        // If re-serializing fails, the original unpruned text is returned instead.
        if (isFixed) {
            try {
                jsonStr = App.getObjectMapper().writeValueAsString(jProds);
            } catch (JsonProcessingException e) {
                Logger.logError("ChRProductRepository", e, "Can't serialize modified json tree of ChR Prds to string. The modified version is ignored and the unmodified version is used.");
            }
        }
        return new Pair<>(new ChrProducts(mtnPacks, mci_packs, rel_packs), jsonStr);
    }

    private static ChrProducts readCachedProducts(Context context) {
        ChrProducts returnValue;
        // The lock is held across both the file attempt and the asset attempt, so a concurrent
        // save waits until parsing is done.
        cacheLock.readLock().lock();
        try {
            String str;
            if ((str = FileStore.readFile(context, "ChR_Last_Prds.json")) == null)
                throw new IOException("Couldn't open the file 'ChR_Last_Prds.json' because of an error.");
            returnValue = parseProductsJson(str, false).first;
        } catch (Throwable throwable) {
            // A missing file is not logged; either way the bundled asset ChR_Prds.json is tried
            // next.
            if (!(throwable instanceof FileNotFoundException))
                Logger.logError("ChRProductRepository", throwable, "Couldn't deserialize 'ChR_Last_Prds.json' file because of an serious error. This file will be ignored and the cached ChR Prds file in assets will be used.");
            try {
                String assetJson;
                if ((assetJson = FileStore.readAsset(context, "ChR_Prds.json")) == null)
                    throw new IOException("Couldn't open the file 'ChR_Prds.json' because of an error.");
                returnValue = parseProductsJson(assetJson, false).first;
            } catch (Throwable _ex) {
                Logger.logError("ChRProductRepository", _ex, "ChR Prds couldn't be loaded neither from 'ChR_Last_Prds.json' nor 'ChR_Prds.json'.");
                // Returns null when both sources fail; the finally block still releases the read
                // lock.
                return null;
            }
        } finally {
            cacheLock.readLock().unlock();
        }
        return returnValue;
    }

    // true when the last products update is older than cacheValidMillis
    public static boolean isCacheStale() {
        // The difference is absolute, so a last-update date more than seven days in the future
        // also counts as stale. Example: 8 days ago is stale, and 6 days ago is not.
        return Math.abs(System.currentTimeMillis() - AppSettings.getLastChrPrdsUpdate().getTime()) > cacheValidMillis;
    }
}
