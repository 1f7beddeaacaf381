/*
 * Holds four values given at construction (the app instance, settings and two ValueProvider
 * objects) and exposes them through package-private getters that the factories in this package
 * call. Three other getters keep no state and fetch library objects on each call instead: the
 * performance config through the static com.google.firebase.perf.config.a.g(), and
 * RemoteConfigManager and SessionManager through their getInstance() methods.
 */
package ir.torverex.irancelli.config2;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

/**
 * Holds the dependencies that the factories in this package hand out.
 */
public class ConfigModule {
    /**
     * Final and set only by the constructor, which stores whatever it is given, null included; the
     * factories pass each getter's result through NullChecks.checkNotNull.
     */
    private final ir.torverex.irancelli.core.AppInstance app;
    private final ir.torverex.irancelli.settings.AppSettings settings;
    private final ir.torverex.irancelli.deferred.ValueProvider<com.google.firebase.remoteconfig.c> remoteConfigProvider;
    private final ir.torverex.irancelli.deferred.ValueProvider<ir.torverex.irancelli.session.SessionConfig> sessionConfigProvider;

    public ConfigModule(
            ir.torverex.irancelli.core.AppInstance app,
            ir.torverex.irancelli.settings.AppSettings settings,
            ir.torverex.irancelli.deferred.ValueProvider<com.google.firebase.remoteconfig.c> remoteConfigProvider,
            ir.torverex.irancelli.deferred.ValueProvider<ir.torverex.irancelli.session.SessionConfig> sessionConfigProvider) {
        this.app = app;
        this.settings = settings;
        this.remoteConfigProvider = remoteConfigProvider;
        this.sessionConfigProvider = sessionConfigProvider;
    }

    /**
     * Not backed by a field: every call goes to the static g() again, so this module keeps no copy
     * of its own.
     */
    com.google.firebase.perf.config.a getPerfConfig() {
        return com.google.firebase.perf.config.a.g();
    }

    ir.torverex.irancelli.core.AppInstance getApp() {
        return app;
    }

    ir.torverex.irancelli.settings.AppSettings getSettings() {
        return settings;
    }

    ir.torverex.irancelli.deferred.ValueProvider<com.google.firebase.remoteconfig.c> getRemoteConfigProvider() {
        return remoteConfigProvider;
    }

    RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    ir.torverex.irancelli.deferred.ValueProvider<ir.torverex.irancelli.session.SessionConfig> getSessionConfigProvider() {
        return sessionConfigProvider;
    }
}
