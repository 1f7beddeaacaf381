/*
 * Exposes the SessionConfig ValueProvider that a ConfigModule was built with: get() delegates to
 * the static provideSessionConfigProvider, which reads the module's final field on each call and
 * passes it through NullChecks.checkNotNull.
 */
package ir.torverex.irancelli.config2;

/** Supplies the session config provider held by a {@link ConfigModule}. */
public final class SessionConfigProviderFactory
    implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public SessionConfigProviderFactory(ConfigModule module) {
    this.module = module;
  }

  public static SessionConfigProviderFactory create(ConfigModule module) {
    return new SessionConfigProviderFactory(module);
  }

  /**
   * Hands back the provider itself; no SessionConfig is fetched from it here.
   */
  public static ir.torverex.irancelli.deferred.ValueProvider<ir.torverex.irancelli.session.SessionConfig> provideSessionConfigProvider(
      ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(
        module.getSessionConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ir.torverex.irancelli.deferred.ValueProvider<ir.torverex.irancelli.session.SessionConfig> get() {
    return provideSessionConfigProvider(module);
  }
}
