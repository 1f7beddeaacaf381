/*
 * Exposes the SessionManager as a DependencyProvider: get() delegates to the static
 * provideSessionManager, which asks the ConfigModule on each call. The module calls
 * SessionManager.getInstance() rather than holding a field, and the result goes through
 * NullChecks.checkNotNull.
 */
package ir.torverex.irancelli.config2;

import com.google.firebase.perf.session.SessionManager;

/** Supplies the {@link SessionManager} from a {@link ConfigModule}. */
public final class SessionManagerFactory implements ir.torverex.irancelli.inject.DependencyProvider {
  private final ConfigModule module;

  public SessionManagerFactory(ConfigModule module) {
    this.module = module;
  }

  public static SessionManagerFactory create(ConfigModule module) {
    return new SessionManagerFactory(module);
  }

  public static SessionManager provideSessionManager(ConfigModule module) {
    return ir.torverex.irancelli.checks.NullChecks.checkNotNull(
        module.getSessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SessionManager get() {
    return provideSessionManager(module);
  }
}
