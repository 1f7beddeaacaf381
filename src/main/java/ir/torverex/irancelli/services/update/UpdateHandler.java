/*
 * Runs the app-update workflow on one shared background looper. A check message asks the server
 * for the latest package and reconciles the answer with state persisted in UpdatePrefs. It then
 * either downloads the APK with FileDownloader, verifies its MD5 and publishes it, or publishes an
 * update delivered through another channel. All instances share a static HandlerThread and a
 * static ten-minute ownership lease, so one check runs at a time, and download callbacks are
 * posted back onto that thread before they touch state. Persisted error counters decide whether a
 * failure ends the run through endOperation or hands off to retryLater.
 */
package ir.torverex.irancelli.services.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.interfaces.Provider;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.TimeUtils;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.Notifier;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.device.SessionToken;
import ir.torverex.irancelli.net.HttpRequest;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class UpdateHandler extends Handler {
    /**
     * Message codes read by handleMessage: register and unregister add or drop a reply Messenger
     * in clientMessengers keyed by arg2, and MSG_CHECK_UPDATE starts a check; any other code goes
     * to the base Handler.
     */
    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_UNREGISTER_CLIENT = 2;
    private static final int MSG_CHECK_UPDATE = 3;
    /**
     * Bundle key that handleMessage reads into calledFromBoot; when it is absent or false,
     * prepareUpdate ends without downloading on SDK 31 and later.
     */
    private static final String PARAM_CALLED_BY_BROADCAST_RECEIVER = "param_called_by_broadcast_receiver";
    /**
     * Created lazily by getUpdaterThread and shared by every instance, so all handlers queue their
     * messages and posted runnables on one thread and never run them in parallel.
     */
    private static HandlerThread updaterThread;
    /**
     * Lease shared by all instances: ownedSince is the wall-clock millisecond when the lease was
     * taken, or -1 when free, and ownerOperationId is the id from resolveOperationId that holds
     * it, or -1; only tryAcquireThread, releaseThread and the static initializer write them.
     */
    private static long ownedSince;
    private static int ownerOperationId;
    private final Context context;
    /**
     * Set only by the first constructor; invokeOnEnd passes it the localRequestId of a finished
     * local operation.
     */
    private final Provider<Integer> endCallback;
    /**
     * Set only by the second constructor; when non-null, hasDownloadClient is true, the lease id
     * becomes selfId, ownership is tracked under key 0, and invokeOnEnd calls it instead of
     * endCallback.
     */
    private final ir.torverex.irancelli.interfaces.Callback updateTask;
    /**
     * Ids this instance currently owns, added by tryAcquireThread and removed by releaseThread;
     * isOwner checks it so that an operation ends once even when the timeout, pause, warn and
     * disconnect paths all try to end it.
     */
    private final HashSet<Integer> activeOperations;
    /**
     * -1 in the first mode; in the second it comes from AppUtil.nextPositiveInt, so the lease
     * owner id is positive and not taken from message arguments.
     */
    private final int selfId;
    /**
     * Reply Messengers keyed by client id, filled by MSG_REGISTER_CLIENT and emptied by
     * unbindDownloader; null when built by the second constructor.
     */
    private final HashMap<Integer, Messenger> clientMessengers;

    static {
        // Both lease fields start free, so the first tryAcquireThread in the process always
        // succeeds.
        ownedSince = -1;
        ownerOperationId = -1;
    }

    @SuppressLint("UseSparseArrays")
    UpdateHandler(Context context, Provider<Integer> endCallback) {
        super(getUpdaterThread().getLooper());

        this.context = context;
        this.clientMessengers = new HashMap<>();
        this.activeOperations = new HashSet<>();
        this.endCallback = endCallback;
        this.updateTask = null;
        this.selfId = -1;
        UpdatePrefs.load(context);
    }

    /**
     * Builds a handler that drives a single updateTask: ownership only ever uses key 0, so one
     * operation at a time, and there is no client map.
     */
    UpdateHandler(Context context, ir.torverex.irancelli.interfaces.Callback updateTask) {
        super(getUpdaterThread().getLooper());

        this.context = context;
        this.clientMessengers = null;
        this.activeOperations = new HashSet<>(1);
        this.endCallback = null;
        this.updateTask = updateTask;
        this.selfId = AppUtil.nextPositiveInt();
        UpdatePrefs.load(context);
    }

    /**
     * Wakes the thread waiting in ensureServiceConnected. notifyAll needs the lock's monitor,
     * hence the synchronized block; any failure is logged so it does not escape into the download
     * library's bind callback.
     */
    private static void notifyLock(Object lock) {
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            Logger.logWarning("AppUpdaterThreadHandler", e);
        }
    }

    /**
     * Starts the shared thread at background priority on first use and returns the same instance
     * afterwards; both constructors pass its looper to Handler.
     */
    private static HandlerThread getUpdaterThread() {
        if (updaterThread == null) {
            updaterThread = new HandlerThread("IrancelliUpdaterThread", Process.THREAD_PRIORITY_BACKGROUND);
            updaterThread.start();

            // If the updater thread dies from an uncaught exception, this unbinds the download
            // service, waits 12 seconds and force-exits the app; a dead looper can handle no
            // further messages and postSafely drops every post to it.
            final Thread.UncaughtExceptionHandler exHandler = (t, e) -> {
                Logger.logError("AppUpdaterThreadHandler", e,
                        "AppUpdater executor thread '" + t.getName() + "' execution was stopped due to an uncaughted exception.");

                try {
                    FileDownloader.getImpl().unBindService();
                } catch (Exception ee) {
                    Logger.logError("AppUpdaterThreadHandler", ee, "An error has occurred when trying to unbind FileDownloader service in AppUpdaterThreadHandler->getExecutorThread()");
                }

                try {
                    Thread.sleep(12000);
                } catch (InterruptedException ee) {
                    Logger.logWarning("AppUpdaterThreadHandler", ee);
                }

                AppUtil.forceExit();
            };

            updaterThread.setUncaughtExceptionHandler(exHandler);
            // The same handler is also installed on the thread that first calls getUpdaterThread,
            // so an uncaught exception there also unbinds and exits.
            Thread.currentThread().setUncaughtExceptionHandler(exHandler);
        }

        return updaterThread;
    }

    /**
     * Puts client in arg1 and -1 in arg2, so handleMessage treats the request as local: for client
     * 7, isClient is false, localRequestId is 7 and clientRequestId is -1. A non-null bundle can
     * carry PARAM_CALLED_BY_BROADCAST_RECEIVER.
     */
    void sendCheckMessage(int client, Bundle data) {
        Message msg = this.obtainMessage(MSG_CHECK_UPDATE, client, -1);

        if (data != null)
            msg.setData(data);

        this.sendMessage(msg);
    }

    /**
     * Unbinds the download service on the updater thread, queued behind any message already
     * waiting; it is dropped if that thread is dead.
     */
    void postUnbind() {
        postSafely(this::unbindDownloader);
    }

    /**
     * Picks the id used for the lease: selfId when updateTask is set, otherwise clientRequestId
     * for client requests and localRequestId for local ones. Example: a local request with
     * localRequestId 0 on a first-mode handler yields 0.
     */
    private int resolveOperationId(boolean useClientId, int localRequestId, int clientRequestId) {
        return hasDownloadClient() ? selfId : (useClientId ? clientRequestId : localRequestId);
    }

    /**
     * Signals the end of an operation: a client gets message 101 through its Messenger, otherwise
     * updateTask runs if set, otherwise endCallback receives localRequestId. Exceptions are logged
     * so that endOperation still goes on to unbind.
     */
    private void invokeOnEnd(boolean isClient, int localRequestId, int clientRequestId) {
        try {
            if (isClient) {
                replyToClient(clientRequestId, 101, null);
            } else if (hasDownloadClient()) {
                updateTask.invoke();
            } else if (endCallback != null) {
                endCallback.accept(localRequestId);
            }
        } catch (Exception e) {
            Logger.logError("AppUpdaterThreadHandler", e, "An error has occurred in AppUpdaterThreadHandler->invokeOnEnd()");
        }
    }

    private boolean hasDownloadClient() {
        return updateTask != null;
    }

    /**
     * Used by the download timeout and the service-disconnect listener: if the operation has
     * already ended it does nothing, otherwise it pauses the task bound to this listener and ends
     * the operation, so whichever path fires second finds isOwner false and returns.
     */
    private void removeListenerAndEnd(boolean isClient, int localRequestId, int clientRequestId, FileDownloadListener listener) {
        if (!isOwner(isClient, localRequestId, clientRequestId))
            return;

        try {
            FileDownloader.getImpl().pause(listener);
        } catch (Exception e) {
            Logger.logException("AppUpdaterThreadHandler", e);
        }

        endOperation(isClient, localRequestId, clientRequestId);
    }

    private void endOperationInternal(boolean isClient, int localRequestId, int clientRequestId) {
        endOperation(isClient, localRequestId, clientRequestId);
    }

    /**
     * Posts the end onto the updater thread, so it runs there whatever thread calls the completion
     * callback; endOperationInternal only forwards to endOperation.
     */
    private void postEnd(boolean isClient, int localRequestId, int clientRequestId) {
        postSafely(() -> endOperationInternal(isClient, localRequestId, clientRequestId));
    }

    /**
     * Calls the external check with the context and boot flag and ends the operation only when
     * that check invokes its callback, through postEnd; until then the lease and ownership stay
     * held.
     */
    private void retryLater(boolean isClient, int localRequestId, int clientRequestId, boolean calledFromBoot) {
        BazaarUpdateChecker.check(context, calledFromBoot, () -> postEnd(isClient, localRequestId, clientRequestId));
    }

    /**
     * Unbinds FileDownloader and forgets all registered clients; a failure while unbinding is
     * logged and the clients are cleared anyway.
     */
    private void unbindDownloader() {
        try {
            FileDownloader.getImpl().unBindService();
        } catch (Exception e) {
            Logger.logError("AppUpdaterThreadHandler", e, "An error has occurred when trying to unbind FileDownloader service in AppUpdaterThreadHandler->endUnexpected()");
        }

        if (clientMessengers != null)
            clientMessengers.clear();
    }

    /**
     * Queues a local check with localRequestId 0; extras may carry
     * PARAM_CALLED_BY_BROADCAST_RECEIVER.
     */
    void checkUpdateNow(Bundle extras) {
        sendCheckMessage(0, extras);
    }

    /**
     * Sends the latest-package GET with the build, SDK level and flavor as query values and the
     * session token and Android id as headers; UpdateCheckCallback turns the reply into success,
     * empty or error. An exception while building or sending goes to onError, so blockingGet in
     * checkUpdate throws instead of waiting for an emission that never comes.
     */
    private void requestLatestPackage(MaybeEmitter<PackageInfo> emitter) {
        try {
            HttpRequest.get("https://api.updates.example/api-v0/package/latest")
                    .addQuery("build", String.valueOf(420))
                    .addQuery("sdk", String.valueOf(Build.VERSION.SDK_INT))
                    .addQuery("flavor", "cafebazaar")
                    .header("ptoken", "YOUR_PTOKEN")
                    .header("gtoken", SessionToken.getToken())
                    .header("device-id", AppUtil.getAndroidId(context))
                    .build()
                    .withRetry()
                    .execute(PackageInfo.class, new UpdateCheckCallback(this, emitter));
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Posts a download-stat form carrying the update build and a stat word (resume, restart or
     * complete in this class); DownloadStatCallback completes the emitter on status 200 and fails
     * it otherwise.
     */
    private void sendDownloadStat(int updateBuild, String stat, CompletableEmitter emitter) {
        try {
            HttpRequest.post("https://api.updates.example/api-v0/package/download-stat")
                    .addForm("build", String.valueOf(updateBuild))
                    .addForm("stat", stat)
                    .header("ptoken", "YOUR_PTOKEN")
                    .header("gtoken", SessionToken.getToken())
                    .header("device-id", AppUtil.getAndroidId(context))
                    .build()
                    .withRetry()
                    .execute(new DownloadStatCallback(this, emitter));
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Queues work on the updater thread unless that thread is dead or interrupted, in which case
     * the command is silently dropped; an IllegalStateException from post is ignored and other
     * failures are logged.
     */
    private void postSafely(Runnable command) {
        if (!this.getLooper().getThread().isAlive() || this.getLooper().getThread().isInterrupted())
            return;

        try {
            this.post(command);
        } catch (IllegalStateException ignore) {
        } catch (Exception e) {
            Logger.logException("AppUpdaterThreadHandler", e);
        }
    }

    /**
     * Sends message code clientMessage to the client registered under clientRequestId. Returns
     * false when no client is registered or delivery fails; a RemoteException also removes that
     * client, so later replies skip it.
     */
    private boolean replyToClient(int clientRequestId, int clientMessage, Bundle data) {
        Messenger client = clientMessengers.get(clientRequestId);

        if (client == null) {
            return false;
        }

        Message msg = Message.obtain(null, clientMessage);

        if (data != null)
            msg.setData(data);

        try {
            client.send(msg);
            return true;
        } catch (RemoteException e) {
            clientMessengers.remove(clientRequestId);
            return false;
        }
    }

    /**
     * Wraps requestLatestPackage in a Maybe subscribed on the io scheduler; checkUpdate blocks on
     * it, so the updater thread waits for the network reply, retries included.
     */
    private Maybe<PackageInfo> requestNewUpdate() {
        return Maybe.create(this::requestLatestPackage).subscribeOn(Schedulers.io());
    }

    /**
     * Cold Completable: nothing is sent until it is subscribed, and the download listener
     * subscribes with empty handlers so stat failures change nothing.
     */
    private Completable reportDownloadStat(int updateBuild, String stat) {
        return Completable.create(emitter -> sendDownloadStat(updateBuild, stat, emitter)).subscribeOn(Schedulers.io());
    }

    /**
     * Clears the lease only when this operation holds it; if the lease expired and another
     * operation took it, the newer owner keeps it. Ownership is then dropped under key 0 in
     * updateTask mode, or under the client or local id.
     */
    private void releaseThread(boolean useClientId, int localRequestId, int clientRequestId) {
        int operationId = resolveOperationId(useClientId, localRequestId, clientRequestId);
        if (ownerOperationId == operationId) {
            ownedSince = -1;
            ownerOperationId = -1;
        }

        if (hasDownloadClient())
            activeOperations.remove(0);
        else {
            if (useClientId)
                activeOperations.remove(clientRequestId);
            else
                activeOperations.remove(localRequestId);
        }
    }

    /**
     * Takes the lease when it is free or at least ten minutes (600,000 ms) old, recording time and
     * owner and marking the id as owned. Example: taken at T, a request at T + 3 minutes is
     * refused and gets its end signal at once through invokeOnEnd; one at T + 10 minutes takes it
     * over. Math.abs lets a clock moved back by ten minutes or more also free it.
     */
    private boolean tryAcquireThread(boolean useClientId, int localRequestId, int clientRequestId) {
        int operationId = resolveOperationId(useClientId, localRequestId, clientRequestId);
        if ((ownedSince < 0) || (Math.abs(System.currentTimeMillis() - ownedSince) >= (10 * 1000 * 60))) {

            ownedSince = System.currentTimeMillis();
            ownerOperationId = operationId;

            if (hasDownloadClient())
                activeOperations.add(0);
            else {
                if (useClientId)
                    activeOperations.add(clientRequestId);
                else
                    activeOperations.add(localRequestId);
            }

            return true;
        } else {
            invokeOnEnd(useClientId, localRequestId, clientRequestId);
            return false;
        }
    }

    /**
     * Pauses the last download task and clears its stored data in FileDownloader when an id is
     * recorded; Integer.MIN_VALUE means no task. lastUpdateId itself is left unchanged.
     */
    private void stopDownloadService() {
        if (UpdatePrefs.getLastUpdateId() != Integer.MIN_VALUE)
            try {
                FileDownloader.getImpl().pause(UpdatePrefs.getLastUpdateId());
                FileDownloadServiceProxy.getImpl().clearTaskData(UpdatePrefs.getLastUpdateId());
            } catch (Exception e) {
                Logger.logError("AppUpdaterThreadHandler", e, "Cannot stop FileDownloader to download new update file because of an error.");
            }
    }

    /**
     * True while this instance still owns the operation; endOperation and removeListenerAndEnd use
     * it so that ending more than once does nothing.
     */
    private boolean isOwner(boolean useClientId, int localRequestId, int clientRequestId) {
        if (hasDownloadClient())
            return activeOperations.contains(0);
        else
            return useClientId ? activeOperations.contains(clientRequestId) : activeOperations.contains(localRequestId);
    }

    /**
     * Ends at most once per acquisition: releases the lease and ownership, then signals the
     * requester, then unbinds the download service; a second call finds isOwner false and returns.
     */
    private void endOperation(boolean isClient, int localRequestId, int clientRequestId) {
        if (!isOwner(isClient, localRequestId, clientRequestId))
            return;

        releaseThread(isClient, localRequestId, clientRequestId);
        invokeOnEnd(isClient, localRequestId, clientRequestId);

        try {
            FileDownloader.getImpl().unBindService();
        } catch (Exception e) {
            Logger.logError("AppUpdaterThreadHandler", e, "An error has occurred in AppUpdaterThreadHandler->endOperation()");
        }
    }

    /**
     * Main check step, run on the updater thread with the lease held. It clears state for a stored
     * package whose build is 420 or lower, the build sent to the server, asks the server at most
     * about once a day, reconciles the answer with any pending update and finishes in
     * prepareUpdate, endOperation or retryLater. Any exception is logged and ends the operation.
     */
    private void checkUpdate(boolean isClient, int localRequestId, int clientRequestId, boolean calledFromBoot) {
        try {
            PackageInfo oldUpdate = UpdatePrefs.getPackageInfo();

            // A pending update whose build is 420 or lower counts as installed: its task, file and
            // counters are cleared, the values published in AppSettings are reset, and
            // UpdateInstalled is logged.
            if ((UpdatePrefs.getUpdateStatus() != UpdateStatus.NONE) && (oldUpdate != null && oldUpdate.getBuild() <= 420)) {
                if (FileDownloader.getImpl().isServiceConnected()) {
                    stopDownloadService();
                }

                deleteDownloadedFile();

                UpdatePrefs.setUpdateStatus(UpdateStatus.NONE);
                UpdatePrefs.setPackageInfo(null);
                UpdatePrefs.setFileDownloadErrorCount(0);
                UpdatePrefs.setFileDownloadClientErrorCount(0);
                UpdatePrefs.setUpdateFileNotAvailErrCount(0);
                UpdatePrefs.setFileDownloadCount(0);

                AppSettings.setUpdateBuild(-1);
                AppSettings.setUpdateFilePath(null);

                Analytics.logEvent(Analytics.Event.UpdateServ_UpdateInstalled);
            }

            Date lastUpdateCheckTime = UpdatePrefs.getLastUpdateCheck();

            Date now = new Date();

            // Contacts the server only if more than six hours (21,600,000 ms) have passed and the
            // day index, epoch milliseconds divided by one day from TimeUtils, has changed.
            // Example: a last check two hours before a day boundary with now two hours after it
            // changes the day but is only four hours apart, so it is skipped. The epoch default
            // from load passes both tests.
            if ((Math.abs(now.getTime() - lastUpdateCheckTime.getTime()) > (6 * 60 * 60 * 1000)) &&
                    ((now.getTime() / TimeUtils.daysToMillis(1L)) != (lastUpdateCheckTime.getTime() / TimeUtils.daysToMillis(1L)))) {
                //region Check update

                PackageInfo newUpdate = null;
                boolean checkSuccess = false;
                boolean noConnection = false;

                // Tries the request up to three times. numOfCheckTry is compared and then
                // incremented: after failures one and two it becomes 2 and 3, and after the third
                // failure 3 < 3 ends the loop. The loop also stops on success, when the catch
                // finds no connection, or when NetUtil reports the network as disconnected.
                int numOfCheckTry = 1;
                do {
                    try {
                        //region Request for New update package information from Irancelli update packages server
                        newUpdate = requestNewUpdate().blockingGet();
                        checkSuccess = true;
                    } catch (Exception e) {
                        // A connection type of 0 or less sets noConnection and stops the loop.
                        // Failures are counted only on the third attempt: type 2 increments
                        // UpdateCheckErrorCount and zeroes IranIntranetConnError, any other
                        // positive type increments IranIntranetConnError.
                        int connType = NetUtil.getConnectionType(context);
                        if (connType > 0) {
                            if (numOfCheckTry == 3) {
                                if (connType == 2) {
                                    UpdatePrefs.setUpdateCheckErrorCount(UpdatePrefs.getUpdateCheckErrorCount() + 1);
                                    UpdatePrefs.setIranIntranetConnError(0);
                                    Analytics.logEvent(Analytics.Event.UpdateServ_Check_Err);
                                } else {
                                    UpdatePrefs.setIranIntranetConnError(UpdatePrefs.getIranIntranetConnError() + 1);
                                    Analytics.logEvent(Analytics.Event.UpdateServ_Check_Err_IrIntranet);
                                }
                            }
                        } else
                            noConnection = true;
                    }
                } while (!checkSuccess && !noConnection && (numOfCheckTry++ < 3) && NetUtil.isNetworkConnected(context));

                // Check failed: with nothing pending, more than 25 check errors or more than 100
                // IranIntranetConnError hand off to retryLater and smaller counts just end; with
                // an update pending, prepareUpdate goes on with the stored package.
                if (!checkSuccess) {
                    if (UpdatePrefs.getUpdateStatus() == UpdateStatus.NONE) {
                        //No previous actual update were pending...
                        if ((UpdatePrefs.getUpdateCheckErrorCount() > 25) ||
                                (UpdatePrefs.getIranIntranetConnError() > 100)) {
                            retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                            return;
                        } else {
                            endOperation(isClient, localRequestId, clientRequestId);
                            return;
                        }
                    } else {
                        //Actual update were pending, check this pending update
                        prepareUpdate(isClient, localRequestId, clientRequestId, calledFromBoot);
                        return;
                    }
                } else {
                    // Any reply, even an empty one, resets the IranIntranetConnError counter.
                    UpdatePrefs.setIranIntranetConnError(0);
                    Date updateCheckTime = new Date();

                    // Null here comes from an empty Maybe, which UpdateCheckCallback produces for
                    // status 273. The check time is saved so the time gate holds off the next
                    // request; with nothing pending this hands off to retryLater, and otherwise
                    // the pending update is withdrawn entirely.
                    if (newUpdate == null) {
                        //No new update is available
                        UpdatePrefs.setLastUpdateCheck(updateCheckTime);
                        UpdatePrefs.setUpdateCheckErrorCount(0);
                        Analytics.logEvent(Analytics.Event.UpdateServ_NoUpdate);

                        if (UpdatePrefs.getUpdateStatus() == UpdateStatus.NONE) {
                            retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                            return;
                        }

                        ensureServiceConnected();

                        stopDownloadService();
                        deleteDownloadedFile();

                        UpdatePrefs.setUpdateStatus(UpdateStatus.NONE);
                        UpdatePrefs.setPackageInfo(null);
                        UpdatePrefs.setFileDownloadErrorCount(0);
                        UpdatePrefs.setFileDownloadClientErrorCount(0);
                        UpdatePrefs.setUpdateFileNotAvailErrCount(0);
                        UpdatePrefs.setFileDownloadCount(0);

                        AppSettings.setUpdateBuild(-1);
                        AppSettings.setUpdateFilePath(null);

                        Notifier.getInstance().cancelNotification(11);

                        endOperation(isClient, localRequestId, clientRequestId);
                        return;
                    } else {
                        String pkgValidateErrTxt;
                        // validate returns a reason for a missing, empty or unparsable field and
                        // null when the package is usable. An invalid reply is counted but does
                        // not save the check time, so the next message asks the server again; the
                        // outcome mirrors a failed check with a threshold of 25.
                        if ((pkgValidateErrTxt = newUpdate.validate()) != null) {
                            //New update package is not valid
                            Logger.logInfo("AppUpdaterThreadHandler", "Found new update package but validation failed because: " + pkgValidateErrTxt);
                            UpdatePrefs.setUpdateCheckErrorCount(UpdatePrefs.getUpdateCheckErrorCount() + 1);
                            Analytics.logEvent(Analytics.Event.UpdateServ_Check_Invalid_Data);

                            if (UpdatePrefs.getUpdateStatus() == UpdateStatus.NONE) {
                                if (UpdatePrefs.getUpdateCheckErrorCount() > 25) {
                                    retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                                    return;
                                } else {
                                    endOperation(isClient, localRequestId, clientRequestId);
                                    return;
                                }
                            } else {
                                //Actual update were pending, check this pending update
                                prepareUpdate(isClient, localRequestId, clientRequestId, calledFromBoot);
                                return;
                            }
                        } else {
                            //New update package is valid
                            UpdatePrefs.setLastUpdateCheck(updateCheckTime);
                            UpdatePrefs.setUpdateCheckErrorCount(0);
                            Analytics.logEvent(Analytics.Event.UpdateServ_Found);
                        }
                    }
                }

                // Reached when the server sent a valid package or when the time gate skipped the
                // request and newUpdate stayed null. validate has ensured that build and
                // updateEnforce are non-null, so unboxing them below cannot throw.
                if (newUpdate != null) {
                    UpdateStatus lastUpdateStatus = UpdatePrefs.getUpdateStatus();
                    PackageInfo previousUpdate = UpdatePrefs.getPackageInfo();

                    // With nothing pending, only an enforced package with a build above 420 starts
                    // a download: setDownloadingPackage marks DOWNLOAD and resets both error and
                    // download counts, then a fresh file path is chosen. Any other package ends
                    // the operation.
                    if (lastUpdateStatus == UpdateStatus.NONE) {
                        //No previous actual update were pending
                        if (!newUpdate.getUpdateEnforce() || (newUpdate.getBuild() <= 420)) {
                            //No actual update were found on the server or a non-actual update was found
                            endOperation(isClient, localRequestId, clientRequestId);
                            return;
                        } else {
                            //New actual update package were found
                            UpdatePrefs.setDownloadingPackage(newUpdate, true, true);
                            UpdatePrefs.selectDownloadPath(context);
                        }
                    } else if (!newUpdate.equals(previousUpdate)) {
                        //The update is different with the previous update
                        if (newUpdate.getBuild() > 420) {
                            // An enforced package stops the current task first. The file is kept
                            // only when the CRC, compared case-insensitively, and the URL both
                            // match the stored package, and then only the package info is
                            // replaced; otherwise the file is deleted and a new path chosen with
                            // counters reset.
                            if (newUpdate.getUpdateEnforce()) {
                                //New actual update were found
                                ensureServiceConnected();
                                stopDownloadService();

                                if ((previousUpdate == null) || !previousUpdate.getCrc().equalsIgnoreCase(newUpdate.getCrc()) || !previousUpdate.getUrl().equals(newUpdate.getUrl())) {
                                    //The new update package is different from the previous downloaded update package
                                    deleteDownloadedFile();

                                    UpdatePrefs.setDownloadingPackage(newUpdate, true, true);
                                    UpdatePrefs.selectDownloadPath(context);
                                } else {
                                    //The new update package is the same as the previous downloaded update package
                                    UpdatePrefs.setPackageInfo(newUpdate);
                                }
                            } else {
                                //New non-actual update were found
                                ensureServiceConnected();
                                // A non-enforced replacement withdraws the pending update
                                // entirely.
                                stopDownloadService();
                                deleteDownloadedFile();

                                UpdatePrefs.setUpdateStatus(UpdateStatus.NONE);
                                UpdatePrefs.setPackageInfo(null);
                                UpdatePrefs.setFileDownloadErrorCount(0);
                                UpdatePrefs.setFileDownloadClientErrorCount(0);
                                UpdatePrefs.setUpdateFileNotAvailErrCount(0);
                                UpdatePrefs.setFileDownloadCount(0);
                            }

                            // In both branches the values published in AppSettings are reset and
                            // notification 11 is cancelled, so the old update is no longer offered
                            // until it is published again.
                            AppSettings.setUpdateBuild(-1);
                            AppSettings.setUpdateFilePath(null);

                            Notifier.getInstance().cancelNotification(11);
                        }
                    }
                }

                //endregion
            }

            // Reached after a reconciled check or when the time gate skipped the server;
            // prepareUpdate decides what to do with whatever is pending.
            prepareUpdate(isClient, localRequestId, clientRequestId, calledFromBoot);
        } catch (Exception e) {
            Logger.logError("AppUpdaterThreadHandler", e, "An error happened when doing needed actions of MSG_CHECK_UPDATE in AppUpdaterThreadHandler.");
            endOperation(isClient, localRequestId, clientRequestId);
        }
    }

    /**
     * Clears the FileDownloader task and deletes the file when a path is stored; lastUpdateId
     * resets only if the clear succeeded, and the stored path itself is kept. Notification 11 is
     * cancelled even when no path is stored.
     */
    private void deleteDownloadedFile() {
        if (UpdatePrefs.getUpdateFilePath() != null) {
            if (UpdatePrefs.getLastUpdateId() != Integer.MIN_VALUE)
                try {
                    FileDownloader.getImpl().clear(UpdatePrefs.getLastUpdateId(), UpdatePrefs.getUpdateFilePath());
                    UpdatePrefs.setLastUpdateId(Integer.MIN_VALUE);
                } catch (Exception e) {
                    Logger.logError("AppUpdaterThreadHandler", e, "Can't clear & delete download task of new package file from FileDownloader Service because of an error.");
                }
            try {
                File file = new File(UpdatePrefs.getUpdateFilePath());
                if (file.exists())
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
            } catch (Exception e) {
                Logger.logError("AppUpdaterThreadHandler", e, "Can't delete the downloaded new package file because of an error.");
            }
        }

        Notifier.getInstance().cancelNotification(11);
    }

    /**
     * Acts on the pending update in UpdatePrefs: ends when there is none, settles any recorded
     * download task, then either downloads the file itself or publishes an update that arrives
     * through another channel. When the status is not NONE the stored package info must be
     * non-null, since it is dereferenced without a check.
     */
    private void prepareUpdate(boolean isClient, int localRequestId, int clientRequestId, boolean calledFromBoot) {
        //region Prepare Update

        if (UpdatePrefs.getUpdateStatus() == UpdateStatus.NONE) {
            endOperation(isClient, localRequestId, clientRequestId);
            return;
        } else if (UpdatePrefs.getLastUpdateId() != Integer.MIN_VALUE) {
            // getDownloadStatus gives -1 on a query error, 1 while the task is in an active state
            // and 0 otherwise. An unreachable service or a query error counts as a client error;
            // more than 50 hands off to retryLater, and fewer end the run.
            boolean isServiceOnline = ensureServiceConnected();
            int downloadStatus = getDownloadStatus(UpdatePrefs.getLastUpdateId());

            if (!isServiceOnline || (downloadStatus != 0)) {
                if (!isServiceOnline || (downloadStatus == -1)) {
                    //Error happened when trying to check update. increase number of errors.
                    UpdatePrefs.setFileDownloadClientErrorCount(UpdatePrefs.getFileDownloadClientErrorCount() + 1);

                    if (UpdatePrefs.getFileDownloadClientErrorCount() > 50) {
                        retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                        return;
                    } else {
                        endOperation(isClient, localRequestId, clientRequestId);
                        return;
                    }
                } else {
                    // An active task is paused and its data cleared so that this run can start it
                    // again; if it still reports active, that counts as a client error with the
                    // same threshold of 50.
                    stopDownloadService();

                    downloadStatus = getDownloadStatus(UpdatePrefs.getLastUpdateId());

                    if (downloadStatus != 0) {
                        //Error happened when trying to check update. increase number of errors.
                        UpdatePrefs.setFileDownloadClientErrorCount(UpdatePrefs.getFileDownloadClientErrorCount() + 1);

                        if (UpdatePrefs.getFileDownloadClientErrorCount() > 50) {
                            retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                            return;
                        } else {
                            endOperation(isClient, localRequestId, clientRequestId);
                            return;
                        }
                    }
                }
            }
        }

        // The download branch runs when the package's channel is not available or
        // AppUpdaterServiceClient.isUpdateUsable rejects it; otherwise the final else publishes
        // the update without downloading.
        if (!UpdatePrefs.getPackageInfo().getUpdateVia().isAvailable() || !AppUpdaterServiceClient.isUpdateUsable(UpdatePrefs.getPackageInfo().getUpdateVia(), null)) {
            // When isServerDisabled is true nothing is downloaded and the run ends.
            if (UpdateVia.isServerDisabled()) {
                endOperation(isClient, localRequestId, clientRequestId);
                return;
            }

            // An update already downloaded and verified is checked for its file before it is
            // published again.
            if (UpdatePrefs.getUpdateStatus() == UpdateStatus.INSTALL) {
                boolean ignoreFilePathIsNull;

                String updateFilePath = UpdatePrefs.getUpdateFilePath();

                boolean ignoreFileRemoved = true;
                try {
                    // A null path makes the File constructor throw, which leaves ignoreFileRemoved
                    // true.
                    ignoreFileRemoved = !(new File(updateFilePath).exists());
                } catch (Exception ignore) {
                }

                // Decides whether to download again: a missing file on mounted storage, or a null
                // path, restarts at once, while a missing file on unmounted storage is tolerated
                // until the counter reaches 5. Example: the fourth unmounted check keeps INSTALL
                // and ends below; the fifth restarts the download.
                if (ignoreFileRemoved) {
                    if (updateFilePath != null)
                        if (!EnvironmentCompat.getStorageState(new File(updateFilePath)).equals(Environment.MEDIA_MOUNTED)) {
                            UpdatePrefs.setUpdateFileNotAvailErrCount(UpdatePrefs.getUpdateFileNotAvailErrCount() + 1);
                            ignoreFilePathIsNull = UpdatePrefs.getUpdateFileNotAvailErrCount() >= 5;
                        } else
                            ignoreFilePathIsNull = true;
                    else
                        ignoreFilePathIsNull = true;
                } else
                    ignoreFilePathIsNull = false;

                // Restarting marks DOWNLOAD and resets error counts but keeps the download count,
                // so repeated restarts still reach the limit of three below. Without package info
                // the pending state is dropped instead.
                if (ignoreFilePathIsNull) {
                    if (UpdatePrefs.getPackageInfo() != null) {
                        UpdatePrefs.setDownloadingPackage(UpdatePrefs.getPackageInfo(), true, false);
                        UpdatePrefs.selectDownloadPath(context);
                    } else {
                        UpdatePrefs.setUpdateStatus(UpdateStatus.NONE);
                        UpdatePrefs.setUpdateFilePath(null);
                        UpdatePrefs.setFileDownloadErrorCount(0);
                        UpdatePrefs.setFileDownloadClientErrorCount(0);
                        UpdatePrefs.setUpdateFileNotAvailErrCount(0);
                    }
                }

                // A file that still exists is republished, as message 100 with via, path and build
                // for a client or through AppSettings for a local run.
                if (!ignoreFileRemoved) {
                    if (isClient) {
                        Bundle msgData = new Bundle();
                        msgData.putString("via", UpdatePrefs.getPackageInfo().getUpdateVia().name());
                        msgData.putString("UpdateFilePath", UpdatePrefs.getUpdateFilePath());
                        msgData.putInt("Build", UpdatePrefs.getPackageInfo().getBuild());

                        replyToClient(clientRequestId, 100, msgData);
                    } else {
                        AppSettings.setUpdateVia(UpdatePrefs.getPackageInfo().getUpdateVia());
                        AppSettings.setUpdateFilePath(UpdatePrefs.getUpdateFilePath());
                        AppSettings.setUpdateBuild(UpdatePrefs.getPackageInfo().getBuild());
                    }
                }

                // Unless the status was just switched back to DOWNLOAD, the run ends here.
                if (UpdatePrefs.getUpdateStatus() != UpdateStatus.DOWNLOAD) {
                    endOperation(isClient, localRequestId, clientRequestId);
                    return;
                }
            }

            // At most three completed downloads per package: with a count of 3, 3 + 1 > 3 and the
            // run hands off to retryLater instead of downloading. handleCompleted and the error
            // path raise this count.
            if ((UpdatePrefs.getFileDownloadCount() + 1) > 3) {
                Analytics.logEvent(Analytics.Event.UpdateServ_DownloadCountExceed);
                retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                return;
            }

            Notifier.getInstance().cancelNotification(11);

            // On SDK 31 and later a download starts only in a run flagged by
            // PARAM_CALLED_BY_BROADCAST_RECEIVER; any other run ends here.
            if (!calledFromBoot && (Build.VERSION.SDK_INT >= 31)) {
                endOperation(isClient, localRequestId, clientRequestId);
                return;
            }

            final PackageInfo updatePackageInfo = UpdatePrefs.getPackageInfo();

            String updateFilePath = UpdatePrefs.getUpdateFilePath();

            // No path or unmounted storage: counts a client error, clears the old file and picks a
            // new path for the next run. NoStorage is logged when the path was null or the count
            // exceeded 50; above 50 hands off to retryLater, otherwise the run ends.
            if ((updateFilePath == null) || (!EnvironmentCompat.getStorageState(new File(updateFilePath)).equals(Environment.MEDIA_MOUNTED))) {
                UpdatePrefs.setFileDownloadClientErrorCount(UpdatePrefs.getFileDownloadClientErrorCount() + 1);
                deleteDownloadedFile();
                UpdatePrefs.selectDownloadPath(context);
                if ((updateFilePath == null) || (UpdatePrefs.getFileDownloadClientErrorCount() > 50)) {
                    Analytics.logEvent(Analytics.Event.UpdateServ_NoStorage);
                }
                if (UpdatePrefs.getFileDownloadClientErrorCount() > 50) {
                    retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                    return;
                } else {
                    endOperation(isClient, localRequestId, clientRequestId);
                    return;
                }
            }

            //region Check Download Network strength
            if (Build.VERSION.SDK_INT >= 23) {
                // On SDK 23 and later, a bandwidth reading below 100 (SDK 28 and later) or 40
                // (earlier) counts as a weak network, and a null reading skips the test. More than
                // 8 weak readings hand off to retryLater; fewer end the run without downloading.
                Integer networkStrength = NetUtil.getBandwidth(context);
                Integer networkStrengthThreshold = (Build.VERSION.SDK_INT >= 28) ? 100 : 40;

                if ((networkStrength != null) && (networkStrength < networkStrengthThreshold)) {
                    UpdatePrefs.setWeakNetCount(UpdatePrefs.getWeakNetCount() + 1);

                    Analytics.logEventWithParams(Analytics.Event.UpdateServ_WeakNet, new Analytics.Params().putLong(Analytics.EventParam.Value, networkStrength));

                    if (UpdatePrefs.getWeakNetCount() > 8) {
                        retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                        return;
                    } else {
                        endOperation(isClient, localRequestId, clientRequestId);
                        return;
                    }
                }
            }
            //endregion

            FileDownloadListener downloadListener = new FileDownloadListener() {
                // Listener callbacks come from FileDownloader; those that act post their work
                // through postSafely so prefs and ownership change only on the updater thread.
                // started, progress, pending, retry and blockComplete do nothing.
                @Override
                protected void started(BaseDownloadTask task) {
                }

                // On connect, reports resume or restart to the server and to Analytics; soFarBytes
                // and totalBytes are not used.
                private void handleConnected(int soFarBytes, int totalBytes, boolean isResume) {
                    try {
                        // The outcome of the stat report is not acted upon
                        reportDownloadStat(UpdatePrefs.getPackageInfo().getBuild(), isResume ? "resume" : "restart")
                                .subscribe(() -> {
                                }, ee -> {
                                });

                        if (isResume)
                            Analytics.logEvent(Analytics.Event.UpdateServ_Download_Resume);
                        else
                            Analytics.logEvent(Analytics.Event.UpdateServ_Download_Restart);
                    } catch (Exception e) {
                        Logger.logError("AppUpdaterThreadHandler", e, "An error happened in 'connected' handler of FileDownloader of Packages.");
                    }
                }

                // On completion, forgets the task id, counts the download, reports complete, then
                // checks the file's MD5 against the package's crc. A match sets INSTALL, publishes
                // via, path and build to the client or AppSettings, shows the update notification
                // and ends; a mismatch deletes the file, sets DOWNLOAD with zeroed error counts
                // and a new path, and ends.
                private void handleCompleted(PackageInfo updatePackageInfo, String updateFilePath, boolean isClient, int localRequestId, int clientRequestId) {
                    try {
                        UpdatePrefs.setLastUpdateId(Integer.MIN_VALUE);
                        UpdatePrefs.setFileDownloadCount(UpdatePrefs.getFileDownloadCount() + 1);

                        Analytics.logEvent(Analytics.Event.UpdateServ_Download_Complete);

                        // The outcome of the stat report is not acted upon
                        reportDownloadStat(UpdatePrefs.getPackageInfo().getBuild(), "complete")
                                .subscribe(() -> {
                                }, ee -> {
                                });

                        // A missing file or a hashing error counts as a mismatch instead of
                        // aborting the handler.
                        boolean md5IsCorrect;
                        try {
                            md5IsCorrect = AppUtil.verifyFileMd5(updatePackageInfo.getCrc(), new File(updateFilePath));
                        } catch (FileNotFoundException e) {
                            md5IsCorrect = false;
                        } catch (RuntimeException cryptoError) {
                            Logger.logError("AppUpdaterThreadHandler", cryptoError, "Couldn't calculate MD5 hash of downloaded update apk file because of an error.");
                            md5IsCorrect = false;
                        }

                        if (!md5IsCorrect) {
                            if (!md5IsCorrect) {
                                deleteDownloadedFile();

                                UpdatePrefs.setUpdateStatus(UpdateStatus.DOWNLOAD);
                                UpdatePrefs.setFileDownloadErrorCount(0);
                                UpdatePrefs.setFileDownloadClientErrorCount(0);
                                UpdatePrefs.setUpdateFileNotAvailErrCount(0);
                                UpdatePrefs.selectDownloadPath(context);
                            }
                            Analytics.logEvent(Analytics.Event.UpdateServ_CRC_CheckFailed);
                            endOperation(isClient, localRequestId, clientRequestId);
                            return;
                        }

                        UpdatePrefs.setUpdateStatus(UpdateStatus.INSTALL);

                        if (isClient) {
                            Bundle msgData = new Bundle();
                            msgData.putString("via", UpdatePrefs.getPackageInfo().getUpdateVia().name());
                            msgData.putString("UpdateFilePath", UpdatePrefs.getUpdateFilePath());
                            msgData.putInt("Build", UpdatePrefs.getPackageInfo().getBuild());

                            replyToClient(clientRequestId, 100, msgData);
                        } else {
                            AppSettings.setUpdateVia(UpdatePrefs.getPackageInfo().getUpdateVia());
                            AppSettings.setUpdateFilePath(UpdatePrefs.getUpdateFilePath());
                            AppSettings.setUpdateBuild(UpdatePrefs.getPackageInfo().getBuild());
                        }

                        Notifier.getInstance().showUpdateNotification(UpdatePrefs.getPackageInfo().getUpdateVia(), UpdatePrefs.getUpdateFilePath());

                        endOperation(isClient, localRequestId, clientRequestId);
                    } catch (Exception e) {
                        Logger.logError("AppUpdaterThreadHandler", e, "An error happened in 'completed' handler of FileDownloader of Packages.");
                        endOperation(isClient, localRequestId, clientRequestId);
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // The values captured from prepareUpdate identify the operation, so the posted
                    // handler ends the same operation that started this download.
                    postSafely(() -> this.handleCompleted(updatePackageInfo, updateFilePath, isClient, localRequestId, clientRequestId));
                }

                // A pause, including one caused by the timeout or by stopDownloadService, just
                // ends the operation; when the timeout already ended it, isOwner makes this do
                // nothing.
                private void handlePaused(int soFarBytes, boolean isClient, int localRequestId, int clientRequestId) {
                    try {
                        endOperation(isClient, localRequestId, clientRequestId);
                    } catch (Exception e) {
                        Logger.logError("AppUpdaterThreadHandler", e, "An error happened in 'paused' handler of FileDownloader of Packages.");
                    }
                }

                // On error, forgets the task id and classifies the failure: out of space counts a
                // client error and moves to a new path, a connection type below 2 counts a client
                // error, and anything else counts a download error and is logged.
                private void handleError(Throwable ee, boolean isClient, int localRequestId, int clientRequestId, boolean calledFromBoot) {
                    try {
                        UpdatePrefs.setLastUpdateId(Integer.MIN_VALUE);

                        if (ee instanceof FileDownloadOutOfSpaceException) {
                            UpdatePrefs.setFileDownloadClientErrorCount(UpdatePrefs.getFileDownloadClientErrorCount() + 1);

                            deleteDownloadedFile();
                            UpdatePrefs.selectDownloadPath(context);
                        } else if (NetUtil.getConnectionType(context) < 2) {
                            UpdatePrefs.setFileDownloadClientErrorCount(UpdatePrefs.getFileDownloadClientErrorCount() + 1);
                        } else {
                            UpdatePrefs.setFileDownloadErrorCount(UpdatePrefs.getFileDownloadErrorCount() + 1);
                            Analytics.logEvent(Analytics.Event.UpdateServ_Download_Err);
                        }

                        // More than 8 download errors abandon the file: the counter resets, the
                        // file is deleted, the attempt counts toward the three-download limit, and
                        // a new path is chosen before retryLater. Otherwise more than 50 client
                        // errors also go to retryLater, and fewer end the run.
                        if (UpdatePrefs.getFileDownloadErrorCount() > 8) {
                            UpdatePrefs.setFileDownloadErrorCount(0);
                            deleteDownloadedFile();
                            UpdatePrefs.setFileDownloadCount(UpdatePrefs.getFileDownloadCount() + 1);
                            UpdatePrefs.setUpdateStatus(UpdateStatus.DOWNLOAD);
                            UpdatePrefs.selectDownloadPath(context);

                            retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                            return;
                        } else if (UpdatePrefs.getFileDownloadClientErrorCount() > 50) {
                            retryLater(isClient, localRequestId, clientRequestId, calledFromBoot);
                            return;
                        } else
                            endOperation(isClient, localRequestId, clientRequestId);
                    } catch (Exception e) {
                        Logger.logError("AppUpdaterThreadHandler", e, "An error happened in 'error' handler of FileDownloader of Packages.");
                        endOperation(isClient, localRequestId, clientRequestId);
                    }
                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isResume, int soFarBytes, int totalBytes) {
                    postSafely(() -> this.handleConnected(soFarBytes, totalBytes, isResume));
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    postSafely(() -> this.handlePaused(soFarBytes, isClient, localRequestId, clientRequestId));
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    postSafely(() -> this.handleError(e, isClient, localRequestId, clientRequestId, calledFromBoot));
                }

                @Override
                protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {
                }

                // A warn callback ends the operation without changing any prefs.
                private void handleWarn(boolean isClient, int localRequestId, int clientRequestId) {
                    try {
                        endOperation(isClient, localRequestId, clientRequestId);
                    } catch (Exception e) {
                        Logger.logError("AppUpdaterThreadHandler", e, "An error happened in 'warn' handler of FileDownloader of Packages.");
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    postSafely(() -> this.handleWarn(isClient, localRequestId, clientRequestId));
                }
            };

            // Starts the task with five automatic retries and progress callbacks at most once per
            // second; the returned id is stored as lastUpdateId so later runs can query, pause or
            // clear this task.
            UpdatePrefs.setLastUpdateId(FileDownloader.getImpl().create(updatePackageInfo.getUrl())
                    .setPath(updateFilePath)
                    .setAutoRetryTimes(5)
                    .setCallbackProgressMinInterval(1000)
                    .setListener(downloadListener)
                    .start());

            // If the download service disconnects, the listener removes itself and the operation
            // ends through removeListenerAndEnd.
            FileDownloader.getImpl().addServiceConnectListener(new FileDownloadConnectListener() {
                @Override
                public void connected() {
                }

                @Override
                public void disconnected() {
                    FileDownloader.getImpl().removeServiceConnectListener(this);
                    postSafely(() -> removeListenerAndEnd(isClient, localRequestId, clientRequestId, downloadListener));
                }
            });

            // How long a run waits for the download: one minute (60,000 ms) in updateTask mode on
            // SDK 28 and later, five minutes (300,000 ms) otherwise. After that the task is paused
            // and the operation ends; the stored path and package stay, so a later run starts the
            // task again on the same path.
            long downloadEndMaxTime;
            if (hasDownloadClient() && (Build.VERSION.SDK_INT >= 28))
                downloadEndMaxTime = 1000 * 60 * 1;
            else
                downloadEndMaxTime = 1000 * 60 * 5;

            try {
                postDelayed(() -> removeListenerAndEnd(isClient, localRequestId, clientRequestId, downloadListener), downloadEndMaxTime);
            } catch (Exception e) {
                Logger.logException("AppUpdaterThreadHandler", e);
            }
        } else {
            //The update is delivered through another source

            Integer newUpdatePackageBuild = UpdatePrefs.getPackageInfo().getBuild();

            // Update from another channel: the build and channel are published without
            // downloading, as message 100 for a client or through AppSettings for a local run.
            UpdateVia updateVia = UpdatePrefs.getPackageInfo().getUpdateVia();

            if (isClient) {
                Bundle msgData = new Bundle();
                msgData.putString("via", updateVia.name());
                msgData.putString("UpdateFilePath", UpdatePrefs.getUpdateFilePath());
                msgData.putInt("Build", newUpdatePackageBuild);

                replyToClient(clientRequestId, 100, msgData);
            } else {
                AppSettings.setUpdateVia(updateVia);
                AppSettings.setUpdateFilePath(UpdatePrefs.getUpdateFilePath());
                AppSettings.setUpdateBuild(newUpdatePackageBuild);
            }

            // Notifies once per build: with 431 last notified, a package of 431 stays silent while
            // 432 notifies and is recorded. Builds of 420 or lower never notify.
            if (newUpdatePackageBuild > 420 && newUpdatePackageBuild > UpdatePrefs.getLastNotifiedUpdateBuild()) {
                UpdatePrefs.setLastNotifiedUpdateBuild(newUpdatePackageBuild);

                Notifier.getInstance().showUpdateNotification(updateVia, null);
            }

            endOperation(isClient, localRequestId, clientRequestId);
        }
        //endregion
    }

    /**
     * Binds FileDownloader if needed and blocks the updater thread for up to 10 seconds. The lock
     * is held while bindService is called, so a callback on another thread can notify only once
     * wait has released it. The result is read from isServiceConnected after the wait, so a notify
     * that comes early or never only costs time.
     */
    private boolean ensureServiceConnected() {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            final Object lock = new Object();

            synchronized (lock) {
                FileDownloader.getImpl().bindService(() -> {
                    notifyLock(lock);
                });

                try {
                    lock.wait(10 * 1000);
                } catch (InterruptedException e) {
                    Logger.logWarning("AppUpdaterThreadHandler", e);
                }
            }

            boolean isConnected = FileDownloader.getImpl().isServiceConnected();

            if (!isConnected)
                Logger.logInfo("AppUpdaterThreadHandler", "Can't bind to the FileDownloader service after " + 10 + " seconds.");

            return isConnected;
        } else
            return true;
    }

    /**
     * Maps a task's state to 0 (no recorded id, or not in an active state), 1 (active per
     * FileDownloadStatus.isIng) or -1 (the status query threw).
     */
    private int getDownloadStatus(int downloadId) {
        if (downloadId == Integer.MIN_VALUE)
            return 0;

        byte status;
        try {
            status = FileDownloader.getImpl().getStatusIgnoreCompleted(downloadId);
        } catch (Exception e) {
            Logger.logError("AppUpdaterThreadHandler", e, "Can't get downloading status of update file from FileDownloader service because of an error.");
            return -1;
        }

        return FileDownloadStatus.isIng(status) ? 1 : 0;
    }

    /**
     * Runs on the updater thread. A check first tries to take the lease; tryAcquireThread has
     * already signalled a refused request, so it just returns.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                clientMessengers.put(msg.arg2, msg.replyTo);
                break;
            case MSG_UNREGISTER_CLIENT:
                clientMessengers.remove(msg.arg2);
                break;
            case MSG_CHECK_UPDATE:
                // arg2 >= 0 marks a client request whose reply Messenger is looked up by arg2;
                // sendCheckMessage always puts -1 there, making its requests local with arg1 as
                // localRequestId.
                boolean isClient = msg.arg2 >= 0;
                int clientRequestId = isClient ? msg.arg2 : -1;
                int localRequestId = msg.arg1;
                boolean calledFromBoot = (msg.getData() != null) && msg.getData().getBoolean(PARAM_CALLED_BY_BROADCAST_RECEIVER, false);

                if (!tryAcquireThread(isClient, localRequestId, clientRequestId)) {
                    return;
                }

                checkUpdate(isClient, localRequestId, clientRequestId, calledFromBoot);

                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Static in-memory copy of the UpdateService SharedPreferences, shared by all handlers. load
     * must run before any setter or selectDownloadPath, since prefs stays null until then. Getters
     * return the fields, and the setters update a field and then write it to prefs.
     */
    static class UpdatePrefs {
        private static SharedPreferences prefs;
        private static PackageInfo packageInfo;
        private static UpdateStatus updateStatus;
        private static int storageLocationIndex;
        private static String updateFilePath;
        private static int fileDownloadErrorCount;
        private static int updateFileNotAvailErrCount;
        private static int fileDownloadCount;
        private static Date lastUpdateCheck;
        private static int lastUpdateId;
        private static int fileDownloadClientErrorCount;
        private static int updateCheckErrorCount;
        private static long lastNotifiedUpdateBuild;
        private static int weakNetCount;
        private static int iranIntranetConnError;
        private static Date bazaarLastUpdateCheck;

        /**
         * The field is updated even if JSON serialization fails, in which case the stored copy
         * keeps its old value.
         */
        static void setPackageInfo(PackageInfo packageInfo) {
            UpdatePrefs.packageInfo = packageInfo;
            try {
                prefs.edit().putString("PackageInfo", App.getObjectMapper().writeValueAsString(packageInfo)).apply();
            } catch (JsonProcessingException e) {
                Logger.logException("AppUpdaterThreadHandler", e);
            }
        }

        /**
         * Each single-value setter updates the field before an asynchronous apply(), so reads in
         * this process see the new value at once, before it reaches disk.
         */
        static void setStorageLocationIndex(int value) {
            UpdatePrefs.storageLocationIndex = value;
            prefs.edit().putInt("StorageLocationIndex", value).apply();
        }

        static void setUpdateCheckErrorCount(int value) {
            UpdatePrefs.updateCheckErrorCount = value;
            prefs.edit().putInt("UpdateCheckErrorCount", value).apply();
        }

        static void setUpdateFileNotAvailErrCount(int value) {
            UpdatePrefs.updateFileNotAvailErrCount = value;
            prefs.edit().putInt("UpdateFileNotAvailErrCount", value).apply();
        }

        static void setUpdateFilePath(String value) {
            UpdatePrefs.updateFilePath = value;
            prefs.edit().putString("UpdateFilePath", value).apply();
        }

        static void setUpdateStatus(UpdateStatus value) {
            UpdatePrefs.updateStatus = value;
            prefs.edit().putString("UpdateStatus", value.name()).apply();
        }

        static void setWeakNetCount(int value) {
            UpdatePrefs.weakNetCount = value;
            prefs.edit().putInt("WeakNetCount", value).apply();
        }

        static Date getBazaarLastUpdateCheck() {
            return bazaarLastUpdateCheck;
        }

        static int getFileDownloadClientErrorCount() {
            return fileDownloadClientErrorCount;
        }

        static int getFileDownloadCount() {
            return fileDownloadCount;
        }

        static int getFileDownloadErrorCount() {
            return fileDownloadErrorCount;
        }

        static int getIranIntranetConnError() {
            return iranIntranetConnError;
        }

        static long getLastNotifiedUpdateBuild() {
            return lastNotifiedUpdateBuild;
        }

        static Date getLastUpdateCheck() {
            return lastUpdateCheck;
        }

        static int getLastUpdateId() {
            return lastUpdateId;
        }

        static PackageInfo getPackageInfo() {
            return packageInfo;
        }

        static int getStorageLocationIndex() {
            return storageLocationIndex;
        }

        static int getUpdateCheckErrorCount() {
            return updateCheckErrorCount;
        }

        static int getUpdateFileNotAvailErrCount() {
            return updateFileNotAvailErrCount;
        }

        static String getUpdateFilePath() {
            return updateFilePath;
        }

        static UpdateStatus getUpdateStatus() {
            return updateStatus;
        }

        static int getWeakNetCount() {
            return weakNetCount;
        }

        /**
         * Chooses the next download file path, rotating through the external files directories
         * from the one after the stored index. Example: with two directories and index 0 it tries
         * 1 then 0; with index -1 it tries 0 then 1. The first mounted one wins and gets a
         * downloads subdirectory; if none is mounted, directory 0 is used directly when it is
         * non-null, otherwise the path becomes null.
         */
        static void selectDownloadPath(Context context) {
            try {
                File[] fileDirs = ContextCompat.getExternalFilesDirs(context, null);

                // No external directories: index -1 and a null path, which prepareUpdate treats as
                // no storage.
                if (fileDirs.length == 0) {
                    setStorageLocationIndex(-1);
                    setUpdateFilePath(null);
                    return;
                }

                int selectedDir = getStorageLocationIndex();
                boolean selected = false;
                int selectedDirCopy;
                for (int i = 1; i <= fileDirs.length; ++i) {
                    selectedDirCopy = (selectedDir + i) % fileDirs.length;
                    if ((fileDirs[selectedDirCopy] != null) && EnvironmentCompat.getStorageState(fileDirs[selectedDirCopy]).equals(Environment.MEDIA_MOUNTED)) {
                        selectedDir = selectedDirCopy;
                        selected = true;
                        break;
                    }
                }

                if (!selected) {
                    selectedDir = 0;
                    if (fileDirs[selectedDir] == null) {
                        setStorageLocationIndex(-1);
                        setUpdateFilePath(null);
                        return;
                    } else {
                        setStorageLocationIndex(selectedDir);
                    }
                } else {
                    setStorageLocationIndex(selectedDir);

                    File downloadDir = new File(fileDirs[selectedDir], "downloads");

                    // If the subdirectory can neither be created nor already exists, the file goes
                    // in the directory itself.
                    selected = downloadDir.mkdir() || (downloadDir.isDirectory());
                }


                String dirPath;
                if (!selected)
                    dirPath = fileDirs[selectedDir].getAbsolutePath();
                else
                    dirPath = fileDirs[selectedDir].getAbsolutePath() + File.separator + "downloads";

                // The file name is the build, '@', a random UUID and .apk, so each selection
                // yields a new file. Null package info throws here, and the catch falls back to
                // directory 0 with a UUID-only name.
                setUpdateFilePath(dirPath + File.separator + getPackageInfo().getBuild().toString() + '@' + UUID.randomUUID().toString() + ".apk");
            } catch (Exception e) {
                Logger.logError("AppUpdaterThreadHandler", e, "Cannot set file path to download new update package because of an error. We try to use another path to prevent errors.");
                try {
                    File[] fileDirs = ContextCompat.getExternalFilesDirs(context, null);
                    if (fileDirs.length > 0 && fileDirs[0] != null) {
                        setStorageLocationIndex(0);
                        setUpdateFilePath(fileDirs[0].getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".apk");
                    } else {
                        setStorageLocationIndex(-1);
                        setUpdateFilePath(null);
                    }
                } catch (Exception e1) {
                    Logger.logError("AppUpdaterThreadHandler", e1, "App cannot select any path as package downloading location. some error has occurred.");
                }
            }
        }

        /**
         * Reloads every field from SharedPreferences, replacing in-memory values; counters default
         * to 0, check times to the epoch, the storage index to -1, and path and package to null.
         */
        static void load(Context context) {
            UpdatePrefs.prefs = context.getSharedPreferences("UpdateService", Context.MODE_PRIVATE);

            try {
                // An unknown stored status name is logged and the field keeps its current value.
                updateStatus = UpdateStatus.valueOf(prefs.getString("UpdateStatus", UpdateStatus.NONE.name()));
            } catch (IllegalArgumentException e) {
                Logger.logException("AppUpdaterThreadHandler", e);
            }
            lastUpdateCheck = new Date(prefs.getLong("LastUpdateCheck", 0L));
            bazaarLastUpdateCheck = new Date(prefs.getLong("BazaarLastUpdateCheck", 0L));
            weakNetCount = prefs.getInt("WeakNetCount", 0);
            fileDownloadClientErrorCount = prefs.getInt("FileDownloadClientErrorCount", 0);
            fileDownloadErrorCount = prefs.getInt("FileDownloadErrorCount", 0);
            fileDownloadCount = prefs.getInt("FileDownloadCount", 0);
            lastNotifiedUpdateBuild = prefs.getLong("LastNotifiedUpdateBuild", 0L);
            updateCheckErrorCount = prefs.getInt("UpdateCheckErrorCount", 0);
            iranIntranetConnError = prefs.getInt("IranIntranetConnError", 0);
            // Integer.MIN_VALUE marks no recorded task; stopDownloadService, deleteDownloadedFile
            // and getDownloadStatus all test for it.
            lastUpdateId = prefs.getInt("LastUpdateId", Integer.MIN_VALUE);
            storageLocationIndex = prefs.getInt("StorageLocationIndex", -1);
            updateFilePath = prefs.getString("UpdateFilePath", null);
            updateFileNotAvailErrCount = prefs.getInt("UpdateFileNotAvailErrCount", 0);

            try {
                String pkgInfoStr = prefs.getString("PackageInfo", null);
                if (pkgInfoStr == null)
                    packageInfo = null;
                else
                    packageInfo = App.getObjectMapper().readValue(pkgInfoStr, PackageInfo.class);
            } catch (IOException e) {
                Logger.logException("AppUpdaterThreadHandler", e);
            }
        }

        /**
         * Switches to a package to download in one step: it serializes first, so a JSON failure
         * changes nothing, then sets the package and DOWNLOAD in memory and writes them, plus the
         * chosen counter resets, with a synchronous commit().
         */
        @SuppressLint("ApplySharedPref")
        static void setDownloadingPackage(PackageInfo downloadingPackage, boolean resetErrCount, boolean resetDownloadCount) {
            try {
                String pkgInfoStr = App.getObjectMapper().writeValueAsString(downloadingPackage);

                packageInfo = downloadingPackage;
                updateStatus = UpdateStatus.DOWNLOAD;

                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("PackageInfo", pkgInfoStr)
                        .putString("UpdateStatus", updateStatus.name());

                if (resetErrCount) {
                    fileDownloadClientErrorCount = 0;
                    fileDownloadErrorCount = 0;
                    updateFileNotAvailErrCount = 0;

                    editor.putInt("FileDownloadClientErrorCount", 0)
                            .putInt("FileDownloadErrorCount", fileDownloadErrorCount)
                            .putInt("UpdateFileNotAvailErrCount", updateFileNotAvailErrCount);
                }

                if (resetDownloadCount) {
                    fileDownloadCount = 0;

                    editor.putInt("FileDownloadCount", 0);
                }

                editor.commit();
            } catch (JsonProcessingException e) {
                Logger.logException("AppUpdaterThreadHandler", e);
            }
        }

        static void setBazaarLastUpdateCheck(Date value) {
            UpdatePrefs.bazaarLastUpdateCheck = value;
            prefs.edit().putLong("BazaarLastUpdateCheck", UpdatePrefs.bazaarLastUpdateCheck.getTime()).apply();
        }

        static void setFileDownloadClientErrorCount(int value) {
            UpdatePrefs.fileDownloadClientErrorCount = value;
            prefs.edit().putInt("FileDownloadClientErrorCount", value).apply();
        }

        static void setFileDownloadCount(int value) {
            UpdatePrefs.fileDownloadCount = value;
            prefs.edit().putInt("FileDownloadCount", value).apply();
        }

        static void setFileDownloadErrorCount(int value) {
            UpdatePrefs.fileDownloadErrorCount = value;
            prefs.edit().putInt("FileDownloadErrorCount", value).apply();
        }

        static void setIranIntranetConnError(int value) {
            UpdatePrefs.iranIntranetConnError = value;
            prefs.edit().putInt("IranIntranetConnError", value).apply();
        }

        static void setLastNotifiedUpdateBuild(long value) {
            UpdatePrefs.lastNotifiedUpdateBuild = value;
            prefs.edit().putLong("LastNotifiedUpdateBuild", value).apply();
        }

        static void setLastUpdateCheck(Date value) {
            UpdatePrefs.lastUpdateCheck = value;
            prefs.edit().putLong("LastUpdateCheck", UpdatePrefs.lastUpdateCheck.getTime()).apply();
        }

        static void setLastUpdateId(int lastUpdateId) {
            UpdatePrefs.lastUpdateId = lastUpdateId;
            prefs.edit().putInt("LastUpdateId", lastUpdateId).apply();
        }
    }

    /**
     * Update package description read from the server's JSON and stored as JSON in prefs; its
     * fields are immutable, and only updateVia gets a default, so the others may be null until
     * validate is checked.
     */
    static class PackageInfo {
        private final Integer build;
        private final String version;
        private final String url;
        private final String crc;
        private final Boolean updateEnforce;
        private final UpdateVia updateVia;

        @JsonCreator
        public PackageInfo(@JsonProperty("build") Integer build,
                           @JsonProperty("version") String version,
                           @JsonProperty("url") String url,
                           @JsonProperty("crc") String crc,
                           @JsonProperty("updateEnforce") Boolean updateEnforce,
                           @JsonProperty("updateVia") UpdateVia updateVia) {
            this.build = build;
            this.version = version;
            this.url = url;
            this.crc = crc;
            this.updateEnforce = updateEnforce;
            // A missing updateVia becomes AppServer, so getUpdateVia never returns null.
            this.updateVia = updateVia != null ? updateVia : UpdateVia.AppServer;
        }

        /**
         * All six fields must match. The receiver's fields are dereferenced directly, so it must
         * have non-null fields, as a validated package does.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PackageInfo that = (PackageInfo) o;
            return build.equals(that.build) && version.equals(that.version) && url.equals(that.url) && crc.equals(that.crc) && updateVia.equals(that.updateVia) && updateEnforce.equals(that.updateEnforce);
        }

        /**
         * Returns a reason when the package is unusable and null when it is usable: five fields
         * must be non-null, three of them non-empty, and url must parse as a URI.
         */
        public String validate() {
            if ((build == null) || (version == null) || (url == null) || (crc == null) || (updateEnforce == null))
                return "some field(s) may not be null";

            if (version.isEmpty() || url.isEmpty() || crc.isEmpty())
                return "some field(s) may not be empty string";

            try {
                // Only syntax is checked; a relative URI also passes.
                new URI(url);
            } catch (URISyntaxException use) {
                return "invalid url syntax for field 'url'";
            }

            return null;
        }

        // Getter Methods

        @JsonProperty("build")
        public Integer getBuild() {
            return build;
        }

        @JsonProperty("crc")
        public String getCrc() {
            return crc;
        }

        @JsonProperty("updateEnforce")
        public Boolean getUpdateEnforce() {
            return updateEnforce;
        }

        @JsonProperty("url")
        public String getUrl() {
            return url;
        }

        @JsonProperty("version")
        public String getVersion() {
            return version;
        }

        @JsonProperty("updateVia")
        public UpdateVia getUpdateVia() {
            return updateVia;
        }

    }

    /**
     * Pending-update state kept in UpdatePrefs: NONE means nothing is pending, DOWNLOAD a package
     * whose file must still be fetched, INSTALL a file whose MD5 matched.
     */
    enum UpdateStatus {
        NONE,
        DOWNLOAD,
        INSTALL
    }

    /**
     * Channel through which an update is delivered; PackageInfo defaults to AppServer.
     */
    public enum UpdateVia {
        AppServer,
        AppServer_Market,
        AppServer_PlayStore,
        Market,
        Myket,
        PlayStore,
        Bazaar;

        /**
         * False sends prepareUpdate to its download branch: AppServer is never available,
         * AppServer_Market and AppServer_PlayStore only while isServerDisabled is true, and every
         * other value always.
         */
        public boolean isAvailable() {
            return ((this != AppServer)
                    && !((this == AppServer_Market) && !isServerDisabled())
                    && !((this == AppServer_PlayStore) && !isServerDisabled()));
        }

        /**
         * True unless App.isMarket returns true for the Market constant passed here.
         */
        public static boolean isServerDisabled() {
            return !App.isMarket(App.Market.irancelliserver);
        }
    }

}
