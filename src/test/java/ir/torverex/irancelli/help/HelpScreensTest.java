/*
 * Walks the help, about, share and support screens started from the main screen's drawer handlers,
 * reading their lists and labels and checking the intents they start. Screens are reached through
 * AppDriver (launch, idle, nextStarted, open), while Ui presses buttons by label and installs
 * handlers so that implicit intents resolve. Shares are judged by the "AppHasBeenShared" flag in
 * the "AppSettings" preferences: the message and file ways set it and the SMS way leaves it false.
 * A support call needs CALL_PHONE; without it the screen requests the permission and starts
 * nothing after a denial.
 */
package ir.torverex.irancelli.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    /**
     * Both the shared message and the SMS body end with this store link.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=ir.torverex.irancelli";

    /**
     * Reads the flag straight from the preferences, defaulting to false when it was never written.
     */
    private static boolean appShared() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
                .getBoolean("AppHasBeenShared", false);
    }

    /** Taps a drawer item of a freshly started app and opens the screen it starts. */
    private static <T extends Activity> T fromDrawer(Consumer<MainActivity> item, Class<T> screen) {
        MainActivity main = AppDriver.launchQuietly();
        // Drawer handlers are called with a null view; idling afterwards lets the handler's work
        // start the screen before its intent is looked up.
        item.accept(main);
        AppDriver.idle(1);
        return AppDriver.open(screen, AppDriver.nextStarted(main, screen));
    }

    private static HelpActivity openHelp(MainActivity main, HelpActivity.Category category) {
        // Passing main::startActivity as the starter puts the intent on main's shadow queue, where
        // nextStarted finds it.
        HelpActivity.launch(main, main::startActivity, category);
        return AppDriver.open(HelpActivity.class, AppDriver.nextStarted(main, HelpActivity.class));
    }

    /** The topic titles a help screen lists, each as its list row shows it. */
    private static List<TextView> topics(HelpActivity help) {
        ExpandableListView list = help.findViewById(R.id.content_ExLisV);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            titles.add(list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.title_txtv));
        return titles;
    }

    private static String titles(HelpActivity help) {
        // Each title is followed by '|', so two topics a and b give "a|b|"; the startsWith and
        // endsWith checks below rely on that trailing bar.
        StringBuilder titles = new StringBuilder();
        topics(help).forEach(view -> titles.append(view.getText()).append('|'));
        return titles.toString();
    }

    @Test
    public void drawerHelpShowsTheMainTopicsWithTheirLines() {
        HelpActivity help = fromDrawer(m -> m.onClick_Help(null), HelpActivity.class);

        String titles = titles(help);
        assertEquals(14, topics(help).size());
        assertTrue(titles.startsWith("نکات مهم کار با برنامه|") && titles.endsWith("|قرعه کشی و جوایز|"));
        ExpandableListView list = help.findViewById(R.id.content_ExLisV);
        // The main help has 14 topics, and topic 12 holds two lines; it is expanded before its
        // first line is built with getChildView.
        list.expandGroup(12);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(12));
        TextView line = list.getExpandableListAdapter().getChildView(12, 0, false, null, list).findViewById(R.id.content_txt);
        assertTrue(line.getText().toString().startsWith("رمز دوم کارت بانکی تنها اطلاعاتی"));
    }

    @Test
    public void eachHelpButtonShowsTheTopicsOfItsCategory() {
        MainActivity main = AppDriver.launchQuietly();
        assertEquals("پرداخت قبض دائمی ایرانسل|نحوه پرداخت قبوض خدماتی|نکات مهم پرداخت قبوض خدماتی|",
                titles(openHelp(main, HelpActivity.Category.Billing)));
        assertEquals("کاربرد بسته یاب چیست؟|مزایای بسته یاب|معیار ارزش گذاری|قیمت هر گیگ|قرعه کشی و جوایز|",
                titles(openHelp(main, HelpActivity.Category.InternetPackFinder)));
        // Only the main help highlights its first topic.
        List<TextView> mainTopics = topics(openHelp(main, HelpActivity.Category.Main));
        // The first main topic is drawn in RedRibbon and the next in text_light, which is how the
        // highlight is told apart.
        assertEquals(main.getResources().getColor(R.color.RedRibbon), mainTopics.get(0).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.text_light), mainTopics.get(1).getCurrentTextColor());
    }

    @Test
    public void drawerAboutShowsTheVersion() {
        AboutUsActivity about = fromDrawer(m -> m.onClick_AboutUs(null), AboutUsActivity.class);
        assertEquals("نسخه:  4.2.0c", Ui.text(about, R.id.version_txt));
    }

    @Test
    public void drawerShareSendsTheIntroductionText() {
        ShareActivity share = fromDrawer(m -> m.onClick_Share(null), ShareActivity.class);
        // Without a handler for plain-text ACTION_SEND the share would find no app; once one is
        // installed, the started intent is a chooser whose EXTRA_INTENT holds the send.
        Ui.installHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"));

        Ui.press(share, "ارسال");
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("'گوگل پلی':\n" + STORE_URL));
        assertTrue(appShared());
    }

    @Test
    public void shareNeedsAnAppForTheWayAndSendsTheSmsOrTheInstalledApk() {
        ShareActivity share = fromDrawer(m -> m.onClick_Share(null), ShareActivity.class);

        // With the SMS way chosen and no SMS app, pressing send starts nothing and shows a toast;
        // once an smsto handler exists, the SMS intent is started directly, not wrapped in a
        // chooser.
        Ui.press(share, "ارسال پیامک معرفی");
        Ui.press(share, "ارسال");
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("برنامه\u200cای برای ارسال پیامک یافت نشد"));

        Ui.installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
        Ui.press(share, "ارسال");
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("smsto:", send.getDataString());
        assertTrue(send.getStringExtra("sms_body").endsWith(STORE_URL));
        // Only the message and file ways count as a share.
        assertFalse(appShared());

        // Giving the package a sourceDir lets the file way find the APK; the shared content URI
        // carries the path after /data/app under installed_apk.
        shadowOf(share.getPackageManager()).getInternalMutablePackageInfo(share.getPackageName())
                .applicationInfo.sourceDir = "/data/app/ir.torverex.irancelli-1/base.apk";

        Ui.press(share, "ارسال فایل نصبی برنامه (بلوتوث و ...)");
        Ui.press(share, "ارسال");
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        assertEquals("content://ir.torverex.irancelli.provider/installed_apk/ir.torverex.irancelli-1/base.apk",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(appShared());
    }

    @Test
    public void drawerSupportCallsTheChosenSupportLine() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SupportActivity support = fromDrawer(m -> m.onClick_Support(null), SupportActivity.class);
        // Opened from the drawer without the option extra, the card is hidden until a problem type
        // is picked.
        assertFalse(support.getIntent().hasExtra(SupportActivity.EXTRA_SUPPORT_OPTION));
        assertEquals(View.GONE, support.findViewById(R.id.container_cardv).getVisibility());

        ((Spinner) support.findViewById(R.id.problem_type_spinner)).setSelection(1);
        AppDriver.idle(1);
        assertEquals("مشکل در درگاه آنلاین و آفلاین", Ui.text(support, R.id.title_txtv));
        Ui.press(support, "تماس با پشتیبانی");
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+982188019574", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void drawerSuggestionMailsTheSuggestion() {
        SupportActivity support = fromDrawer(m -> m.onClick_Suggestion(null), SupportActivity.class);
        assertEquals("پیشنهاد و انتقاد", Ui.text(support, R.id.title_txtv));
        // A mailto handler is installed so the mail intent resolves; it carries the app_email
        // string as the only recipient and the card title as the subject.
        Ui.installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

        Ui.press(support, "ارسال ایمیل");
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{support.getString(R.string.app_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("پیشنهاد و انتقاد", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void supportDialsNothingWithoutThePhonePermissionAndMailsNothingWithoutAMailApp() {
        SupportActivity support = fromDrawer(m -> m.onClick_Support(null), SupportActivity.class);
        Spinner types = support.findViewById(R.id.problem_type_spinner);

        types.setSelection(4);
        AppDriver.idle(1);
        // No CALL_PHONE is granted in this test, so the press requests it; the system prompt's
        // intent is discarded and a denial is fed back with request code 180, after which nothing
        // is started.
        Ui.press(support, "تماس با پشتیبانی");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(support).getNextStartedActivity(); // the system's permission prompt
        support.onRequestPermissionsResult(180, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.idle(1);
        assertNull(shadowOf(support).getNextStartedActivity());

        types.setSelection(5);
        AppDriver.idle(1);
        // Item 5's mail button starts nothing when no app handles mailto.
        Ui.press(support, "ارسال ایمیل");
        assertNull(shadowOf(support).getNextStartedActivity());

        // The hint row keeps the last chosen topic on the card.
        types.setSelection(0);
        AppDriver.idle(1);
        assertEquals("پشتیبانی برنامه", Ui.text(support, R.id.title_txtv));
    }
}
