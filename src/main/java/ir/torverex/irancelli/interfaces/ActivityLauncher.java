package ir.torverex.irancelli.interfaces;

import android.content.Intent;

/** Starts an activity for a result, as Activity.startActivityForResult does. */
public interface ActivityLauncher {
    /**
     * The requestCode comes back with the result, so callers can tell their requests apart.
     */
    void startForResult(Intent intent, int requestCode);
}
