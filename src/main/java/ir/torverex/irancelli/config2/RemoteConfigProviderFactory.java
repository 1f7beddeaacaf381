/*
 * Exposes the ValueProvider for com.google.firebase.remoteconfig.c that a ConfigModule was built
 * with: get() delegates to the static provideRemoteConfigProvider, which reads the module's final
 * field and passes it through NullChecks.checkNotNull.
 */
package ir.torverex.irancelli.config2;

/** Supplies the remote config provider held by a {@link ConfigModule}. */
public final class RemoteConfigProviderFactory
    implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public RemoteConfigProviderFactory(ConfigModule module) {
    this.module = module;
  }

  public static RemoteConfigProviderFactory create(ConfigModule module) {
    return new RemoteConfigProviderFactory(module);
  }

  /**
   * Returns the provider object itself rather than a value read from it, so any read is left to
   * the caller.
   */
  public static ir.torverex.irancelli.deferred.ValueProvider<com.google.firebase.remoteconfig.c> provideRemoteConfigProvider(
      ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(
        module.getRemoteConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ir.torverex.irancelli.deferred.ValueProvider<com.google.firebase.remoteconfig.c> get() {
    return provideRemoteConfigProvider(module);
  }
}
