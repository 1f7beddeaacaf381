/*
 * Exposes the AppSettings a ConfigModule was built with: get() delegates to the static
 * provideSettings, which reads the module's final field on each call and passes it through
 * NullChecks.checkNotNull, so repeated calls return the same object.
 */
package ir.torverex.irancelli.config2;

/** Supplies the settings held by a {@link ConfigModule}. */
public final class SettingsFactory implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public SettingsFactory(ConfigModule module) {
    this.module = module;
  }

  public static SettingsFactory create(ConfigModule module) {
    return new SettingsFactory(module);
  }

  public static ir.torverex.irancelli.settings.AppSettings provideSettings(ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(module.getSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ir.torverex.irancelli.settings.AppSettings get() {
    return provideSettings(module);
  }
}
