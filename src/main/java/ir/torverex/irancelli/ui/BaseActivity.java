/*
 * Activity base that starts runtime permission requests through PermissionHelper and routes the
 * system's permission result back to the most recent one. createPermissionRequest builds a helper
 * and fires the request at once. onRequestPermissionsResult first calls super and then forwards
 * the result to the stored helper.
 */
package ir.torverex.irancelli.ui;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import ir.torverex.irancelli.permissions.PermissionCallback;
import ir.torverex.irancelli.permissions.PermissionHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds only the latest request, so a newer request replaces an older one and the older one
     * stops receiving results.
     */
    protected PermissionHelper permissionRequest;

    public PermissionHelper createPermissionRequest(String permission, Integer iconResourceID,
                                                    PermissionCallback callback) {
        PermissionHelper permissionRequest = new PermissionHelper(this, permission, iconResourceID,
                callback);
        // Below API 23 the helper is not stored, so results are never forwarded to it; the request
        // is still started either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionRequest = permissionRequest;
        }
        permissionRequest.requestPermission();
        return permissionRequest;
    }

    public PermissionHelper createSimplePermissionRequest(String permission, PermissionCallback callback) {
        return createPermissionRequest(permission, null, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }
}
