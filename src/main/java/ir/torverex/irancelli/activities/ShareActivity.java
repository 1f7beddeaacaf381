/*
 * Lets the user share the app in one of three ways picked by radio buttons: as plain text through
 * any app that handles ACTION_SEND, as the installed APK file, or as an SMS draft. onCreate binds
 * the radios, reads the app name and share URL from AppConfig and builds the social and SMS texts
 * from them, so those fields are ready before any click. onClick_RequestModes leaves exactly one
 * radio checked, and onClick_SendBtn reads which one is checked to choose its branch. Each send
 * that starts is logged through logShare, and the social and file sends also mark the app as
 * shared in AppSettings.
 */
package ir.torverex.irancelli.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.AppConfig;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.ui.UiUtils;

import java.io.File;
import java.util.List;

public class ShareActivity extends TimedCallbackActivity {
    /**
     * The radios exclude each other only through onClick_RequestModes; the send handler tests
     * social first, then file, and treats anything else as SMS.
     */
    private RadioButton socialModeRadio,
                        fileModeRadio,
                        smsModeRadio;
    /**
     * Hidden in onCreate when the build's market is not irancelliserver, which takes the file
     * option off the screen.
     */
    private RelativeLayout fileModeContainer;
    public String shareTitle, shareUrl;
    public String socialShareText;
    public String smsText;

    /**
     * Records a Share_DoneOP event with the given method as its Share_Method parameter; the
     * callers in this class pass "Social", "File" or "Sms".
     */
    private void logShare(String method) {
        Analytics.Params params = new Analytics.Params()
                .putString(Analytics.EventParam.Share_Method, method);
        Analytics.logEventWithParams(Analytics.Event.Share_DoneOP, params);
    }

    @SuppressWarnings("unused")
    public void onClick_RequestModes(View view) {
        // The tag strings must match the tags on the layout's rows; any other tag, the SMS row's
        // included, falls into the last branch and selects SMS.
        if (view.getTag().equals("social-mode")) {
            socialModeRadio.setChecked(true);
            fileModeRadio.setChecked(false);
            smsModeRadio.setChecked(false);
        } else if (view.getTag().equals("file-mode")) {
            fileModeRadio.setChecked(true);
            socialModeRadio.setChecked(false);
            smsModeRadio.setChecked(false);
        } else {
            smsModeRadio.setChecked(true);
            fileModeRadio.setChecked(false);
            socialModeRadio.setChecked(false);
        }
    }

    @SuppressWarnings("unused")
    public void onClick_SendBtn(View view) {
        // If no radio is checked, both tests fail and the SMS branch runs, so SMS is the effective
        // default.
        if (socialModeRadio.isChecked()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, socialShareText);

            // A null result means no installed app handles the intent, and startActivity would
            // throw ActivityNotFoundException, so a toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent,
                        "\u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u0628\u0627:"));
                // The shared flag is set as soon as the chooser opens, whether or not the user
                // finishes sending.
                AppSettings.setAppShared(true);
                logShare("Social");
            } else
                UiUtils.showToast(this,
                        "\u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f. \u062f\u0631 \u0635\u0648\u0631\u062a \u0627\u0645\u06a9\u0627\u0646 \u0631\u0648\u0634 \u0647\u0627\u06cc \u062f\u06cc\u06af\u0631 \u0631\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.");
        } else {
            if (fileModeRadio.isChecked()) {
                PackageManager pm = getPackageManager();
                // Flags of 0 return the basic ApplicationInfo of every installed app that this app
                // can see.
                List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                boolean found = false;
                String sourceDir = null;

                // Look for this app's own installed APK among the non-system applications
                for (ApplicationInfo packageInfo : packages) {
                    // System apps and updated system apps are skipped, so only user-installed
                    // packages are matched.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
                            (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;

                    // sourceDir keeps the last path inspected; it is read only when found is true,
                    // so a leftover non-matching path is never sent.
                    sourceDir = packageInfo.sourceDir;
                    // The APK is recognised by the package name appearing anywhere in its install
                    // path.
                    if (sourceDir.contains("ir.torverex.irancelli")) {
                        found = true;
                        break;
                    }
                }

                // When no match is found, nothing is sent and no message is shown.
                if (found) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri fileUri = null;

                        if (Build.VERSION.SDK_INT >= 24) {
                            // getUriForFile throws IllegalArgumentException when the APK path is
                            // not covered by the provider's configured paths; the catch below
                            // turns that into a toast.
                            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                                    new File(sourceDir));
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else
                            fileUri = Uri.fromFile(new File(sourceDir));

                        // The APK MIME type limits the chooser to apps that accept package
                        // archives.
                        intent.setType("application/vnd.android.package-archive");
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(Intent.createChooser(intent,
                                "\u0627\u0631\u0633\u0627\u0644 \u0641\u0627\u06cc\u0644 \u0628\u0627:"));
                        AppSettings.setAppShared(true);
                        logShare("File");
                    } catch (Exception e) {
                        UiUtils.showToast(this,
                                "\u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u062f\u0631 \u0628\u0647 \u0627\u0631\u0633\u0627\u0644 \u0641\u0627\u06cc\u0644 \u0646\u0635\u0628\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f. \u062f\u0631 \u0635\u0648\u0631\u062a \u0627\u0645\u06a9\u0627\u0646 \u0631\u0648\u0634\u200c\u0647\u0627\u06cc \u062f\u06cc\u06af\u0631 \u0631\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.");
                    }
                }
            } else {
                // An smsto: URI with no number opens a draft with no recipient, and the sms_body
                // extra fills in the message text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                intent.putExtra("sms_body", smsText);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    // Unlike the other two branches, this one does not call
                    // AppSettings.setAppShared.
                    logShare("Sms");
                } else
                    UiUtils.showToast(this,
                            "\u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f. \u0631\u0648\u0634\u200c\u0647\u0627\u06cc \u062f\u06cc\u06af\u0631 \u0631\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        socialModeRadio = findViewById(R.id.social_mode_radio);
        fileModeRadio = findViewById(R.id.file_mode_radio);
        smsModeRadio = findViewById(R.id.sms_mode_radio);
        fileModeContainer = findViewById(R.id.file_mode_container);
        String appName = AppConfig.getInstance().getAppName();
        shareTitle = AppConfig.getInstance().getShareTitle();
        shareUrl = AppConfig.getInstance().getShareUrl();

        // Both share texts end with the app name and share URL, so the AppConfig reads above must
        // run first.
        socialShareText = "\u0628\u0627 \u0627\u064e\u067e \u0627\u06cc\u0631\u0627\u0646\u0633\u0644\u06cc\u060c \u0627\u0646\u06af\u0634\u062a\u062a \u0631\u0648 \u0628\u06a9\u0634 \u0628\u0627\u0644\u0627\u060c \u062e\u0637\u062a\u062a \u0634\u0627\u0631\u0698 \u0645\u06cc\u0634\u0647! \u062f\u0631 \u06f7 \u062b\u0627\u0646\u06cc\u0647!\n\n" +
                "\u0628\u0627 \u0642\u0627\u0628\u0644\u06cc\u062a \"\u0628\u0633\u062a\u0647 \u06cc\u0627\u0628\" \u0628\u0647 \u0635\u0631\u0641\u0647\u200c\u062a\u0631\u06cc\u0646 \u0628\u0633\u062a\u0647 \u0647\u0627\u06cc \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0648 \u0628\u06cc\u0646 \u062a\u0645\u0627\u0645 \u0627\u067e\u0631\u0627\u062a\u0648\u0631\u0647\u0627 \u067e\u06cc\u062f\u0627 \u06a9\u0646 \u0648 " +
                "\u06af\u0631\u0648\u0646 \u0646\u062e\u0631.\n" +
                "\u0628\u062f\u0648\u0646 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0647 \"\u062a\u0645\u0627\u0645 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0627\u06cc\u0631\u0627\u0646\u0633\u0644\" \u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u060c \u0634\u0627\u0631\u0698 \u0648 \u0628\u0633\u062a\u0647 \u0627\u06cc\u0631\u0627\u0646\u0633\u0644\u060c " +
                "\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644 \u0648 \u0631\u0627\u06cc\u062a\u0644 \u0628\u062e\u0631\u060c \u062e\u0644\u0627\u0641\u06cc \u0648 \u0642\u0628\u0648\u0636 \u0631\u0648 \u0627\u0633\u062a\u0639\u0644\u0627\u0645 \u0648 \u067e\u0631\u062f\u0627\u062e\u062a \u06a9\u0646 \u0648 \u062c\u0627\u06cc\u0632\u0647 \u0647\u0645 \u0628\u0628\u0631. " +
                "\u0627\u0645\u0646\u060c \u0633\u0631\u06cc\u0639\u060c \u0633\u0627\u062f\u0647\u060c \u0634\u06cc\u06a9 \u0648 \u0631\u0627\u062d\u062a.\n\n" +
                "\u062f\u0627\u0646\u0644\u0648\u062f \u0627\u0632 \u0637\u0631\u06cc\u0642 '" + appName + "':\n" + shareUrl;

        // The file option is offered only in the irancelliserver market build; otherwise its radio
        // is disabled and its row removed from the layout.
        if (!App.isMarket(App.Market.irancelliserver))
        {
            fileModeRadio.setEnabled(false);
            fileModeContainer.setVisibility(View.GONE);
        }

        // Built like socialShareText, ending with the same app name and share URL.
        smsText = "\u0633\u0644\u0627\u0645\u060c \u0628\u0627 \u0627\u067e \u0627\u06cc\u0631\u0627\u0646\u0633\u0644\u06cc \u0641\u0642\u0637 \u0627\u0646\u06af\u0634\u062a\u062a \u0631\u0648 \u0628\u06a9\u0634 \u0628\u0627\u0644\u0627\u060c \u062e\u0637\u062a\u062a \u0634\u0627\u0631\u0698 \u0645\u06cc\u0634\u0647! \u062f\u0631 \u06f7 \u062b\u0627\u0646\u06cc\u0647!" +
                "\u0628\u062f\u0648\u0646 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u060c \u0628\u0627 \u0642\u0627\u0628\u0644\u06cc\u062a \u0628\u0633\u062a\u0647 \u06cc\u0627\u0628\u060c \u062e\u0631\u06cc\u062f \u0634\u0627\u0631\u0698 \u0633\u0631\u06cc\u0639 \u0648 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062a\u0645\u0627\u0645 \u0627\u067e\u0631\u0627\u062a\u0648\u0631\u0647\u0627\u060c " +
                "\u067e\u0631\u062f\u0627\u062e\u062a \u0642\u0628\u0648\u0636 \u0648 \u062e\u0644\u0627\u0641\u06cc. \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u062a\u0645\u0627\u0645 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0627\u06cc\u0631\u0627\u0646\u0633\u0644.\n" +
                "\u062f\u0627\u0646\u0644\u0648\u062f \u0627\u0632 \u0637\u0631\u06cc\u0642 '" + appName + "':\n" + shareUrl;
    }
}
