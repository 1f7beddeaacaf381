/*
 * Asks the user to allow installs from this source and, on the dialog's single button, installs
 * the update APK whose path arrives in the updateFilePathExtra extra. Title, body, theme and
 * button text come from the overridden SimpleDialog hooks.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.Notifier;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;

public class InstallApkGuideOnOreoSDialog extends SimpleDialog {
    private String apkPath;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handle extras i.e. find apk to install
        Intent intent = getIntent();
        // Without the extra, apkPath stays null, and finishWithLeft passes that null to
        // updateFileExists.
        if (intent != null && intent.hasExtra("updateFilePathExtra")) {
            apkPath = intent.getStringExtra("updateFilePathExtra");
        }
    }

    @Override
    protected int getButtonCount() {
        return 1;
    }

    @Override
    protected String getBodyText() {
        return "در صفحه بعدی کلید 'settings'(تنظیمات) را فشار دهید و سپس سوییچ 'Allow from this source'(مجاز از این منبع) را فعال نمایید.";
    }

    @Override
    protected String getTitleText() {
        return "راهنمای نصب";
    }

    @Override
    protected SimpleFormTheme getIrcTheme() {
        return SimpleFormTheme.Yellow;
    }

    @Override
    protected void finishWithLeft() {
        // Notification 11 is cancelled and the install started only when the update file exists;
        // super.finishWithLeft runs in both cases.
        if (AppUpdaterServiceClient.updateFileExists(apkPath)) {
            Notifier.getInstance().cancelNotification(11);
            AppUtil.installApk(App.getContext(), apkPath);
        }
        super.finishWithLeft();
    }

    @Override
    protected String getLeftBtnText() {
        return "نصب";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
