/*
 * Exposes the RemoteConfigManager as a DependencyProvider: get() delegates to the static
 * provideRemoteConfigManager, which asks the ConfigModule on every call. The module holds no field
 * for it and calls RemoteConfigManager.getInstance() instead, and the result goes through
 * NullChecks.checkNotNull before it is returned.
 */
package ir.torverex.irancelli.config2;

import com.google.firebase.perf.config.RemoteConfigManager;

/** Supplies the {@link RemoteConfigManager} from a {@link ConfigModule}. */
public final class RemoteConfigManagerFactory implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public RemoteConfigManagerFactory(ConfigModule module) {
    this.module = module;
  }

  public static RemoteConfigManagerFactory create(ConfigModule module) {
    return new RemoteConfigManagerFactory(module);
  }

  public static RemoteConfigManager provideRemoteConfigManager(ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(
        module.getRemoteConfigManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteConfigManager get() {
    return provideRemoteConfigManager(module);
  }
}
