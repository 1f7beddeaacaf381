/*
 * Places a phone call once the CALL_PHONE permission is granted: requestCallPermission wraps the
 * request in a PermissionHelper whose callback is dialAfterPermission, which runs the optional
 * before and after callbacks around the call.
 */
package ir.torverex.irancelli.config;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.permissions.PermissionHelper;
import ir.torverex.irancelli.ui.UiUtils;

public class CallDialer {


    private static void dialAfterPermission(Activity parent, Callback beforeCalling, String phone, Callback afterCalling,
                                            Activity ctx,
                                            boolean granted) {
        // A denied permission ends here silently, and neither callback runs.
        if (granted) {
            if (AppUtil.isAirplaneModeOn(parent)) {
                UiUtils.showToast(parent, "لطفا حالت هواپیما را خاموش کنید.");
                return;
            }
            if (beforeCalling != null)
                beforeCalling.invoke();
            // The '#' is appended percent-encoded as %23, because a raw '#' in the URI would be
            // read as the start of a fragment; e.g. phone 1234 gives tel:1234%23.
            final String uri = "tel:" + phone + Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            ctx.startActivity(intent);
            if (afterCalling != null)
                afterCalling.invoke();
        }
    }

    public static PermissionHelper requestCallPermission(Activity parent, String phone, Integer tag, Callback beforeCalling, Callback afterCalling) {
        return new PermissionHelper(parent, Manifest.permission.CALL_PHONE, tag,
                (ctx, granted) -> dialAfterPermission(parent, beforeCalling, phone, afterCalling, ctx, granted));

    }
}
