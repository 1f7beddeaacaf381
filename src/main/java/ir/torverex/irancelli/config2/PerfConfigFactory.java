/*
 * Exposes the module's performance config as a DependencyProvider: get() forwards to the static
 * providePerfConfig, which calls module.getPerfConfig() anew each time and passes the result
 * through NullChecks.checkNotNull.
 */
package ir.torverex.irancelli.config2;

/** Supplies the performance config held by a {@link ConfigModule}. */
public final class PerfConfigFactory implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public PerfConfigFactory(ConfigModule module) {
    this.module = module;
  }

  public static PerfConfigFactory create(ConfigModule module) {
    return new PerfConfigFactory(module);
  }

  /**
   * Static, so a caller holding only a module can get the value without creating a factory.
   */
  public static com.google.firebase.perf.config.a providePerfConfig(ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(module.getPerfConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.firebase.perf.config.a get() {
    return providePerfConfig(module);
  }
}
