/*
 * Runs the app's update flow under Robolectric against a local StubServer serving UpdateServerStub
 * routes. It then checks the UpdateService preferences, the stub's counters, notification 11 and
 * the started intents. setUp clears static state an earlier test's application left behind and
 * fakes mounted storage, free space and an 8000 kbps link. Tests start either the job service or
 * the main screen, then call waitFor, which pumps the main looper and runs the FileDownloader
 * service by hand, since Robolectric only records service starts. startAndCheck treats a new
 * unbound service connection as the end of the main screen's check.
 */
package ir.torverex.irancelli.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.dialogs.InstallApkGuideOnOreoSDialog;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.Notifier;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.services.update.AppUpdaterJobScheduler;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;
import ir.torverex.irancelli.services.update.UpdateHandler;
import ir.torverex.irancelli.stubs.StubServer;
import ir.torverex.irancelli.stubs.UpdateServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app-update jobs: the start-up's periodic check job, the main screen's check that downloads,
 * verifies and notifies, the notification's install, and the main screen's offer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private StubServer server;
    private File filesDir;
    /**
     * Controller of the downloader service while it runs, created on its first start intent and
     * cleared when a stop intent for it is seen.
     */
    private ServiceController<FileDownloadService.SharedMainProcessService> downloader;
    /**
     * Captured when the test instance is built, before setUp replaces it.
     */
    private final String previousProbe = System.getProperty("irancelli.probe");

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        UpdateServerStub.register(server);
        String base = server.start();
        // a failed request probes the network: the stand-in answers the probe
        System.setProperty("irancelli.probe", base.substring("http://".length()));
        // static state of an earlier test's application, whose main screen kept its binding
        AppUpdaterServiceClient.unbind();
        // Notifier's singleton is dropped and rebuilt for this test's application, so its
        // notifications reach the NotificationManager checked here.
        Statics.clear(Notifier.class, "instance");
        Notifier.init(app);
        // Both static fields go back to -1 so values from an earlier test do not carry over into
        // this one.
        setStatic(UpdateHandler.class, "ownedSince", -1L);
        setStatic(UpdateHandler.class, "ownerOperationId", -1);
        // FileProvider caches its path roots per authority in a static map; clearing it makes the
        // provider build them again from this application's directories.
        Field providerRoots = FileProvider.class.getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        ((Map<?, ?>) providerRoots.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Installs start disallowed; the second test taps once like this and once after allowing
        // them.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // a mounted storage with free space and a fast network
        filesDir = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageState(filesDir, Environment.MEDIA_MOUNTED);
        // Total, free and available blocks are all 10000, so the update has room;
        // ShadowStatFs.reset() later takes it away.
        ShadowStatFs.registerStats(filesDir, 10000, 10000, 10000);
        // 8000 kbps is 1000 KB/s, well over the floor the weak-network test goes under.
        setBandwidthKbps(8000);
    }

    @After
    public void tearDown() {
        // Unbinding queues a stop intent, which the next call turns into destroying the service
        // controller.
        FileDownloader.getImpl().unBindService();
        runDownloaderService();
        StubServer.restore("irancelli.probe", previousProbe);
        server.stop();
    }

    private void setBandwidthKbps(int kbps) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(kbps);
        // Only the active network's capabilities are replaced.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }

    /**
     * Runs the main looper and the services started meanwhile (the downloader's service runs in
     * the app's process) until the condition holds.
     */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Thirty-second deadline. Each round advances the main looper by 100 ms, serves pending
        // service starts and stops, then sleeps 50 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            runDownloaderService();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts and stops the downloader's service as the system does for its start and stop calls. */
    private void runDownloaderService() {
        String name = FileDownloadService.SharedMainProcessService.class.getName();
        Intent intent;
        // Stops are handled before starts, so a stop and a start queued in one round end with a
        // fresh service rather than a destroyed one.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(name) && downloader != null) {
                downloader.destroy();
                downloader = null;
            }
        }
        // Intents for other services are taken off the queue and ignored; the downloader is
        // created once and then reused for later start commands.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(name)) {
                if (downloader == null)
                    downloader = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create();
                downloader.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Opens the app, whose main screen has the updater check, and lets that check end. */
    private MainActivity startAndCheck() throws InterruptedException {
        // The count is taken before launch, so only an unbind that happens during this check ends
        // the wait.
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        MainActivity main = AppDriver.launchQuietly();
        waitFor("the check's end", () -> shadowOf(app).getUnboundServiceConnections().size() > unbound);
        return main;
    }

    private SharedPreferences updatePrefs() {
        // Mode 0 is MODE_PRIVATE; the updater keeps its status, counters and package info in this
        // file.
        return app.getSharedPreferences("UpdateService", 0);
    }

    @Test
    public void startUpSchedulesTheCheckJobWhichFindsTheNewBuild() throws Exception {
        UpdateServerStub.publish(421, "4.2.1", true);
        // Robolectric has started the app (App.onCreate) before the test
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(2684);
        assertNotNull("the start-up schedules the update check job", job);
        assertEquals(AppUpdaterJobScheduler.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(TimeUnit.HOURS.toMillis(3), job.getIntervalMillis());

        AppUpdaterJobScheduler service = Robolectric.buildService(AppUpdaterJobScheduler.class).create().get();
        // onStartJob returning true means the work continues after the call, so the test waits for
        // the job to report itself finished.
        assertTrue(service.onStartJob(null));
        waitFor("the job's end", () -> shadowOf(service).getIsJobFinished());

        // One server check, the DOWNLOAD status and the saved package info show the new build was
        // found without fetching it.
        assertEquals(1, UpdateServerStub.checks());
        assertEquals("DOWNLOAD", updatePrefs().getString("UpdateStatus", null));
        assertTrue(updatePrefs().getString("PackageInfo", "").contains("\"build\":421"));
        // from API 31 a background job may not start the download
        assertEquals(0, UpdateServerStub.downloads(421));
        // Without a download there is no update notification.
        assertNull(shadowOf(notifications).getNotification(11));
    }

    @Test
    public void openingTheAppDownloadsVerifiesNotifiesAndOffersTheUpdate() throws Exception {
        UpdateServerStub.publish(421, "4.2.1", true);
        AppDriver.launchQuietly();
        waitFor("the update notification", () -> shadowOf(notifications).getNotification(11) != null);
        waitFor("the client's reply", () -> AppSettings.getUpdateBuild() == 421);

        String path = AppSettings.getUpdateFilePath();
        // The file at the stored path must equal the published package byte for byte.
        assertArrayEquals(UpdateServerStub.packageFile(421), Files.readAllBytes(new File(path).toPath()));
        assertEquals("INSTALL", updatePrefs().getString("UpdateStatus", null));
        waitFor("the download stats", () -> UpdateServerStub.stats().contains("421:complete"));
        // The first stats entry reported is 421:restart, and 421:complete arrives later.
        assertEquals("421:restart", UpdateServerStub.stats().get(0));

        // installs are not yet allowed for the app: a tap brings the guide first
        Notification shown = shadowOf(notifications).getNotification(11);
        // Sending the notification's content intent acts as the user's tap.
        shown.contentIntent.send();
        waitFor("the guide", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallApkGuideOnOreoSDialog.class.getName(), guide.getComponent().getClassName());
        // The guide receives the downloaded file's path in its extra.
        assertEquals(path, guide.getStringExtra("updateFilePathExtra"));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shown.contentIntent.send();
        // Once installs are allowed, the same tap starts the installer directly.
        waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // The file is shared through the app's FileProvider under update_files/downloads with a
        // read grant, not as a file URI.
        assertEquals("ir.torverex.irancelli.provider", install.getData().getAuthority());
        assertEquals("/update_files/downloads/" + new File(path).getName(), install.getData().getPath());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            // Querying the provider shows the URI resolves to the downloaded file: its size equals
            // the package's.
            assertTrue(shared.moveToFirst());
            assertEquals(UpdateServerStub.packageFile(421).length, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Starting the install removes the notification.
        assertNull(shadowOf(notifications).getNotification(11));

        // the next opening of the main screen offers the downloaded build
        MainActivity main = AppDriver.launchQuietly();
        // The offer is a SimpleDialog whose left button reads the install text.
        Intent offer = AppDriver.nextStarted(main, SimpleDialog.class);
        assertEquals("نصب بروزرسانی", offer.getStringExtra("LeftBtnText"));
        SimpleDialog dialog = AppDriver.open(SimpleDialog.class, offer);
        AppDriver.tap(dialog, "نصب بروزرسانی");
        // The dialog's result is handed back to the main screen by hand. The main screen then
        // starts an intent for the same content URI as the notification's install.
        shadowOf(main).receiveResult(offer, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(install.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aFileWhoseMd5DoesNotMatchIsNotOffered() throws Exception {
        // The published checksum does not match the file, so the download happens but the build is
        // never offered.
        UpdateServerStub.publishWithWrongCrc(421, "4.2.1");
        startAndCheck();

        assertEquals(1, UpdateServerStub.downloads(421));
        assertNull(shadowOf(notifications).getNotification(11));
        assertNull(AppUpdaterServiceClient.getPendingUpdate());
        // The status stays DOWNLOAD, and FileDownloadCount records the one attempt.
        assertEquals("DOWNLOAD", updatePrefs().getString("UpdateStatus", null));
        assertEquals(1, updatePrefs().getInt("FileDownloadCount", 0));
        File[] kept = new File(filesDir, "downloads").listFiles(f -> f.getName().endsWith(".apk"));
        assertEquals("the damaged file is deleted", 0, kept.length);
        // A new launch starts no activity, so no offer dialog appears.
        assertNull(shadowOf(AppDriver.launchQuietly()).peekNextStartedActivity());
    }

    @Test
    public void noNewerBuildOffersNothingAndWithdrawsAnEarlierOffer() throws Exception {
        // an earlier check left a downloaded update of a build the server no longer offers
        File apk = new File(filesDir, "downloads/421@a.apk");
        assertTrue(apk.getParentFile().mkdirs());
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        updatePrefs().edit().putString("UpdateStatus", "INSTALL").putString("UpdateFilePath", apk.getPath())
                .putString("PackageInfo", "{\"build\":421,\"version\":\"4.2.1\",\"url\":\"http://127.0.0.1:1/packages/421.apk\","
                        + "\"crc\":\"00\",\"updateEnforce\":true,\"updateVia\":\"AppServer\"}").commit();
        AppSettings.setUpdateVia(UpdateHandler.UpdateVia.AppServer);
        AppSettings.setUpdateFilePath(apk.getPath());
        AppSettings.setUpdateBuild(421);
        Notifier.getInstance().showUpdateNotification(UpdateHandler.UpdateVia.AppServer, apk.getPath());

        startAndCheck();
        assertEquals(1, UpdateServerStub.checks());
        // A successful check resets the error count to 0 and records its time.
        assertEquals(0, updatePrefs().getInt("UpdateCheckErrorCount", -1));
        assertNotEquals(0L, updatePrefs().getLong("LastUpdateCheck", 0L));
        // With no newer build the status returns to NONE, and the file, the pending update and the
        // notification are all removed.
        assertEquals("NONE", updatePrefs().getString("UpdateStatus", null));
        assertFalse(apk.exists());
        assertNull(AppUpdaterServiceClient.getPendingUpdate());
        assertNull(shadowOf(notifications).getNotification(11));

        // within 6 hours the server is not asked again, even when it holds a newer build now
        UpdateServerStub.publish(422, "4.2.2", true);
        startAndCheck();
        // The count stays 1: the second launch made no request, so build 422 is neither seen nor
        // downloaded.
        assertEquals(1, UpdateServerStub.checks());
        assertEquals(0, UpdateServerStub.downloads(422));
    }

    @Test
    public void noDownloadWithoutSpaceOrOnAWeakNetwork() throws Exception {
        UpdateServerStub.publish(421, "4.2.1", true);
        setBandwidthKbps(400); // 50 KB/s, under the 100 KB/s floor
        startAndCheck();
        // The weak network is counted and nothing is downloaded.
        assertEquals(1, updatePrefs().getInt("WeakNetCount", 0));
        assertEquals(0, UpdateServerStub.downloads(421));

        setBandwidthKbps(8000);
        // reset() removes the registered stats, leaving the storage with no free space.
        ShadowStatFs.reset(); // no free space
        String firstPath = updatePrefs().getString("UpdateFilePath", null);
        startAndCheck();
        // Lack of space counts as a client error and makes the updater pick a different file path;
        // nothing is offered and the status stays DOWNLOAD.
        assertEquals(1, updatePrefs().getInt("FileDownloadClientErrorCount", 0));
        assertNotEquals("another path is chosen", firstPath, updatePrefs().getString("UpdateFilePath", null));
        assertNull(shadowOf(notifications).getNotification(11));
        assertEquals("DOWNLOAD", updatePrefs().getString("UpdateStatus", null));
    }
}
