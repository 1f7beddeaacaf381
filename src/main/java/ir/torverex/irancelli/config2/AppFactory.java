/*
 * Hands out the app instance stored in a ConfigModule: get() and the static provideApp both read
 * module.getApp() on each call and pass it through NullChecks.checkNotNull, caching nothing here.
 */
package ir.torverex.irancelli.config2;

/** Supplies the app instance held by a {@link ConfigModule}. */
public final class AppFactory implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public AppFactory(ConfigModule module) {
    this.module = module;
  }

  public static AppFactory create(ConfigModule module) {
    return new AppFactory(module);
  }

  public static ir.torverex.irancelli.core.AppInstance provideApp(ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(module.getApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ir.torverex.irancelli.core.AppInstance get() {
    return provideApp(module);
  }
}
