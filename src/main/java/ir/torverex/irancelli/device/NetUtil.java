/*
 * Groups static network helpers: raw socket reachability probes, a connection classification built
 * on them, bandwidth and connectivity queries, file downloader setup, and one-time construction of
 * the OkHttp client handed to HttpRequest. initHttpClient starts the TLS provider install and
 * forces TLS 1.2 through Tls12SocketFactory below API 22. It then initializes HttpRequest and
 * records success in a static flag. Error logging walks a throwable's cause chain. For network
 * errors it runs the blocking probes to pick a log level, which is why an io-scheduler variant
 * exists.
 */
package ir.torverex.irancelli.device;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.net.HttpRequest;
import ir.torverex.irancelli.neterror.ApiException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class NetUtil {
    /**
     * Set only after HttpRequest setup completes, so if that setup throws, the next initHttpClient
     * call repeats the whole setup.
     */
    private static boolean initialized;

    /**
     * Returns true once a TCP connect finishes within timeoutMs; per Socket.connect, 0 means no
     * time limit. Refused or unresolvable hosts return false without a Logger call. Other
     * exceptions, such as timeouts, are logged as failures. The socket is closed in every case and
     * close errors are ignored.
     */
    public static boolean canReachHost(String host, int port, int timeoutMs) {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (ConnectException | UnknownHostException e) {
            new StringBuilder().append("The app cannot access host '").append(host).append(":")
                    .append(port).append("' because of an error.\n")
                    .append(Log.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            Logger.logFailure("NetUtil", "The app cannot access host '" + host + ":" + port + "' because of an error.\n", e);
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns 0 when no network is active or neither probe connects, 2 when the port 53 probe
     * connects, and 1 when only the port 443 probe does. Each probe can block for up to 5 seconds.
     */
    public static int getConnectionType(Context context) {
        if (!isNetworkConnected(context)) return 0;

        if (canReachProbe("8.8.8.8", 53))
            return 2;
        else if (canReachProbe("cafebazaar.ir", 443))
            return 1;
        else
            return 0;
    }

    /**
     * The system property irancelli.probe (host:port) sends the probe to that address instead.
     */
    private static boolean canReachProbe(String host, int port) {
        // With the property set, both probes go to one address, so getConnectionType yields 2 or
        // 0. Splitting at the last colon lets the host itself contain colons. A value with no
        // colon makes substring(0, -1) throw, and a non-numeric port makes parseInt throw.
        String probe = System.getProperty("irancelli.probe");
        if (probe == null)
            return canReachHost(host, port, 5 * 1000);
        int colon = probe.lastIndexOf(':');
        return canReachHost(probe.substring(0, colon), Integer.parseInt(probe.substring(colon + 1)), 5 * 1000);
    }

    /**
     * Divides the estimated downstream Kbps by 8 to give kilobytes per second, e.g. 8000 becomes
     * 1000. Null means there is no connectivity service, no active network or no capabilities for
     * it, or that an exception was thrown.
     */
    public static Integer getBandwidth(Context context) {
        try {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = null;
            if (conman != null) {
                network = conman.getActiveNetwork();
            }
            NetworkCapabilities nc = null;
            if (network != null) {
                nc = conman.getNetworkCapabilities(network);
            }
            if (nc == null)
                return null;
            int downBandwidth = nc.getLinkDownstreamBandwidthKbps() / 8;
            return downBandwidth;
        } catch (Exception e) {
            Logger.logError("NetUtil", e, "Can't check whether network is available or not because of an error.");
            return null;
        }
    }

    /**
     * Only configures FileDownloader and enqueues nothing. Its foreground service uses the ongoing
     * notification built here, with the same channel id given to both builders. Its connections
     * use 7-second connect and read timeouts and bypass any proxy.
     */
    public static void startUpdateDownload(Application application) {
        Notification notification = new NotificationCompat.Builder(application.getApplicationContext(), "file_downloader_svc")
                .setSmallIcon(R.drawable.transparent)
                .setContentText("Downloading new update...")
                .setContentTitle("Updating")
                .setOngoing(true)
                .build();

        ForegroundServiceConfig downloadRequest = new ForegroundServiceConfig.Builder()
                .notification(notification)
                .notificationChannelId("file_downloader_svc")
                .needRecreateChannelId(false)
                .notificationId(24891)
                .build();

        FileDownloadUrlConnection.Creator config = new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                .connectTimeout(7000)
                .readTimeout(7000)
                .proxy(Proxy.NO_PROXY));
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(config)
                .foregroundServiceConfig(downloadRequest)
                .commit();

        // Turns off the downloader's own logging once it is configured.
        FileDownloadLog.NEED_LOG = false;

    }

    /**
     * Runs once per process. The provider install started first completes asynchronously, so the
     * client can be built before it finishes.
     */
    public static void initHttpClient() {
        if (initialized) return;

        installTlsProvider(App.getContext());

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(7, TimeUnit.SECONDS);

        // Any exception in this block is only logged, and the client is still built and handed to
        // HttpRequest.
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp needs the X509TrustManager together with the socket factory. Anything
                // other than exactly one default X509TrustManager therefore throws here and ends
                // up in the catch below.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                clientBuilder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The TLS 1.2 spec comes first, with the compatible and clear-text specs after it
                // as alternatives.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                clientBuilder.connectionSpecs(specs);
            } catch (Exception exc) {
                Logger.logError("NetUtil", exc, "Error while forcing TLS v1.2 for OkHttp.");
            }
        }

        HttpRequest.initialize(App.getContext(), clientBuilder.build());
        HttpRequest.setObjectMapper(App.getObjectMapper());
        initialized = true;
    }

    /**
     * Sends a non-blocking request to Google Play services to update the security provider.
     * Success is ignored, and failure logs the status code. Exceptions thrown while starting the
     * request are logged, not rethrown.
     */
    public static void installTlsProvider(Context context) {
        try {
            ProviderInstaller.installIfNeededAsync(context,
                    new ProviderInstaller.ProviderInstallListener() {
                        @Override
                        public void onProviderInstalled() {
                        }

                        @Override
                        public void onProviderInstallFailed(int i, Intent intent) {
                            Logger.logWarning("NetUtil", "TLS v1.2 Provider install failed with status code " + i);
                        }
                    });
        } catch (Exception ex) {
            Logger.logException("NetUtil", ex);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * service or any exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (conMan != null)
                activeNetwork = conMan.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        } catch (Exception e) {
            Logger.logError("NetUtil", e, "Can't check whether network is available or not because of an error.");
            return false;
        }
    }

    /**
     * Returns true at the first throwable in the cause chain that is one of the listed types or a
     * subclass; e.g. ConnectException counts as a SocketException. Returns false when the chain
     * ends or a throwable is its own cause. A null argument throws NullPointerException. Example:
     * a RuntimeException wrapping an UnknownHostException returns true on the second step.
     */
    public static boolean isNetworkError(Throwable throwable) {
        Throwable thr = throwable;
        while (!(thr instanceof ApiException) &&
                !(thr instanceof SocketException) &&
                !(thr instanceof SSLException) &&
                !(thr instanceof SocketTimeoutException) &&
                !(thr instanceof UnknownHostException)) {
            if (thr.getCause() == null || thr.getCause() == thr)
                return false;
            thr = thr.getCause();
        }
        return true;
    }

    /**
     * Network errors trigger the blocking getConnectionType probes: with result 2 they are logged
     * as errors, otherwise as failures. All other errors are logged as errors. Example: an
     * SSLException while neither probe connects goes to logFailure.
     */
    public static void logActionError(Context context, Throwable error, String action) {
        if (isNetworkError(error)) {
            if (getConnectionType(context) == 2) {
                Logger.logError("NetUtil", error, "Device has the internet connection but The Action '" + action + "' cannot be completed because of an error.");
            } else {
                Logger.logFailure("NetUtil", "The Action '" + action + "' cannot be completed because of an error.", error);
            }
        } else {
            Logger.logError("NetUtil", error, "The Action '" + action + "' cannot be completed because of an error.");
        }
    }

    /**
     * Moves logActionError, with its blocking probes, onto RxJava's io scheduler and returns
     * before any logging happens.
     */
    public static void logActionErrorAsync(Context context, Throwable error, String action) {
        Completable.fromAction(() -> logActionErrorNow(context, error, action))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private static void logActionErrorNow(Context context, Throwable error, String action) {
        logActionError(context, error, action);
    }
}
