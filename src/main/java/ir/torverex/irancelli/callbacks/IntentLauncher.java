package ir.torverex.irancelli.callbacks;

import android.content.Intent;

/** Starts an activity, as Context.startActivity does. */
public interface IntentLauncher {
    /**
     * Lets callers pass this::startActivity, or a lambda that adds flags first.
     */
    void start(Intent intent);
}
