/*
 * Receives the activity and whether the requested permission ended up granted.
 */
package ir.torverex.irancelli.permissions;

import android.app.Activity;

public interface PermissionCallback {
    void onPermissionResult(Activity activity, boolean isGranted);
}
