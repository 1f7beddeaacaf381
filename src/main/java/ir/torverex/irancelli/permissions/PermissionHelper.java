/*
 * Guides the user through granting one runtime permission for an activity and reports the outcome
 * to a PermissionCallback. requestPermission reports success at once, shows an explanation dialog
 * first, or asks the system directly. The activity must forward its onRequestPermissionsResult
 * here: a grant reports true, while a denial opens a dialog offering exit, retry or the settings
 * screen. Request codes, titles and messages come from static maps keyed by permission name, and
 * subclasses can override the protected dialog methods.
 */
package ir.torverex.irancelli.permissions;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ir.torverex.irancelli.config.AppUtil;

import java.util.HashMap;

public class PermissionHelper {
    /**
     * Filled only when SDK_INT is at least 23; below that all three maps stay null.
     * requestPermission on such devices reports success without reading them.
     */
    private static HashMap<String, Integer> requestCodes;
    private static HashMap<String, String> titles;
    private static HashMap<String, String> messages;

    static {
        if (Build.VERSION.SDK_INT >= 23) {
            requestCodes = new HashMap<>();
            titles = new HashMap<>();
            messages = new HashMap<>();

            // Each permission has its own code from 180 to 184, which lets
            // onRequestPermissionsResult pick out this helper's reply among others sent to the
            // same activity.
            requestCodes.put(Manifest.permission.CALL_PHONE, 180);
            titles.put(Manifest.permission.CALL_PHONE, "سرویس تماس (Phone)");
            messages.put(Manifest.permission.CALL_PHONE, "انجام درخواست شما");

            requestCodes.put(Manifest.permission.READ_CONTACTS, 181);
            titles.put(Manifest.permission.READ_CONTACTS, "دفترچه مخاطبین (Contacts)");
            messages.put(Manifest.permission.READ_CONTACTS, "نمایش نام مخاطب");

            requestCodes.put(Manifest.permission.READ_PHONE_STATE, 182);
            titles.put(Manifest.permission.READ_PHONE_STATE, "سرویس تماس (Phone)");
            messages.put(Manifest.permission.READ_PHONE_STATE, "انجام درخواست های شما(USSD)");

            requestCodes.put(Manifest.permission.CAMERA, 183);
            titles.put(Manifest.permission.CAMERA, "دوربین");
            messages.put(Manifest.permission.CAMERA, "خواندن بارکد قبض شما");

            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices get no
            // entry for it.
            if (Build.VERSION.SDK_INT >= 33) {
                requestCodes.put(Manifest.permission.POST_NOTIFICATIONS, 184);
                titles.put(Manifest.permission.POST_NOTIFICATIONS, "سرویس اعلان (Notification)");
                messages.put(Manifest.permission.POST_NOTIFICATIONS, "نمایش پیام و اعلانات برنامه به شما");
            }
        }
    }

    protected Activity activity;
    protected PermissionCallback callback;
    protected String permission;
    protected Integer color;

    public PermissionHelper(Activity activity, String permission, Integer color, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.permission = permission;
        // Resolves the color resource id once and stores the color value itself; a null id leaves
        // color null, so the dialogs keep their default button colors.
        this.color= color == null ? null : activity.getResources().getColor(color);
    }

    /**
     * Opens this app's details page in system settings, then ends the process. startActivity runs
     * before the kill, and FLAG_ACTIVITY_NEW_TASK gives the settings screen its own task.
     */
    private void openAppSettings(DialogInterface dialogInterface, int i) {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(myAppSettings);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showSettingsDialog(DialogInterface dialogInterface, int i) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).
                setMessage("جهت صدور مجوز کلید 'تنظیم دستی'  را بزنید سپس در صفحه بعدی کلید 'دسترسی ها'(اجازه ها) یا 'Permissions' را لمس نمایید سپس تمامی گزینه های نمایش داده شده را فعال نمایید یا اجازه دسترسی بدهید."
         ).setPositiveButton("تنظیم دستی", (dialogInterface1, i1) -> {
                    openAppSettings(dialogInterface1, i1);
                }).create();
        dialog.show();

        // Buttons are recolored only after show(), because getButton returns null until the dialog
        // has been created.
        if(color!=null){
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        }
    }

    /**
     * Replies with other request codes are ignored. Only grantResults[0] is read because
     * requestPermissionNow asks for one permission, and an empty array counts as a denial.
     * Example: CAMERA maps to 183, so (183, [GRANTED]) reports true and (183, []) opens the denied
     * dialog. The permission must have a mapped code, since a null one fails when it is unboxed
     * for the comparison.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == requestCodes.get(permission)) {
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED)
                callback.onPermissionResult(activity, true);
            else
                showDeniedDialog();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission() {
        // Below API 23, or when the permission is already held, nothing is asked. Otherwise
        // shouldShowRequestPermissionRationale decides whether the explanation dialog comes before
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, permission) != PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(activity, permission)) {
                showRationaleDialog();
            } else {
                requestPermissionNow();
            }
        } else {
            callback.onPermissionResult(activity, true);
        }
    }


    /**
     * Positive calls AppUtil.exitApp, negative reports false so the callback decides whether to
     * try again, and neutral opens the settings instructions. An unmapped permission makes %s
     * print "null".
     */
    protected void showDeniedDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(String.format("شما به برنامه اجازه دسترسی به %s را ندادید بنابراین برنامه قادر به انجام عملیات نیست.\nبرای صدور مجوز، گزینه 'تنظیم دستی' را بزنید.", titles.get(permission)))
                .setPositiveButton("خروج", (dialogInterface, i) -> {
                    onCloseClicked(dialogInterface, i);
                })
                .setNegativeButton("تلاش دوباره", (dialogInterface, i) -> {
                    onRetryClicked(dialogInterface, i);
                })
                .setNeutralButton("تنظیم دستی", (dialogInterface, i) -> {
                    onNeutralClicked(dialogInterface, i);
                })
                .create();
        dialog.show();

        if(color!=null){
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(color);
        }
    }

    /**
     * Builds its text from the permission's title and purpose in the maps; its only button goes
     * straight to requestPermissionNow.
     */
    protected void showRationaleDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("برنامه نیازمند دسترسی به " + titles.get(permission) + " به منظور " + messages.get(permission) + " می باشد. برای اجازه دادن، در صفحه بعدی کلید ‘مجاز است’ یا ‘Allow’ را بزنید.")
                .setPositiveButton("باشه", (dialogInterface, i) -> {
                    onOkClicked(dialogInterface, i);
                }).create();
        dialog.show();

        if(color!=null){
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        }
    }


    private void onCloseClicked(DialogInterface dialogInterface, int i) {
        AppUtil.exitApp(activity);
    }

    private void onRetryClicked(DialogInterface dialogInterface, int i) {
        callback.onPermissionResult(activity, false);
    }

    private void onNeutralClicked(DialogInterface dialogInterface, int i) {
        showSettingsDialog(dialogInterface,i);
    }

    private void onOkClicked(DialogInterface dialogInterface, int i) {
        requestPermissionNow();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void requestPermissionNow() {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCodes.get(permission));
    }

}
