/*
 * Tests the push pipeline under Robolectric. FirebaseNotificationHandlerService receives built
 * RemoteMessages, posts a system notification for each, and stores the listable ones in
 * NotificationStore. NotifMessagesActivity lists them when opened from the drawer or from a
 * notification tap routed through MainActivity. The store's message cache and the Notifier
 * instance are statics, so freshStart resets them before each test, and AnalyticsEvents is cleared
 * so its click list holds only this test's taps. rows lays the RecyclerView out by hand to read
 * what each row shows.
 */
package ir.torverex.irancelli.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import ir.torverex.irancelli.AnalyticsEvents;
import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.NotifMessagesActivity;
import ir.torverex.irancelli.charges.NotificationStore;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.Notifier;
import ir.torverex.irancelli.services.FirebaseNotificationHandlerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The push-message jobs: the service stores and shows them, the drawer and a tap open the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class PushMessagesJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        // The store's static cache would otherwise carry messages from one test into the next.
        Statics.clear(NotificationStore.class, "messages");
        AnalyticsEvents.clear();
        // the notifier of an earlier test's application outlives it under Robolectric
        Statics.clear(Notifier.class, "instance");
        Notifier.init(app);
        // Granted so the service's notifications can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A push as FCM hands it over: data pairs plus a notification payload. */
    private static RemoteMessage push(String seq, String title, String... body) {
        // gcm.n.e with a title and body forms the notification payload. The FB_ keys carry the
        // app's own fields, with each body part as FB_BODY1, FB_BODY2 and so on. Only the first
        // part becomes the notification's body.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("irancelli@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", body[0])
                .addData("FB_SEQ", seq).addData("FB_TITLE", title);
        for (int i = 0; i < body.length; i++)
            builder.addData("FB_BODY" + (i + 1), body[i]);
        return builder.build();
    }

    private static void receive(RemoteMessage... messages) {
        // A fresh service is created on each call and receives the messages in the order given.
        FirebaseNotificationHandlerService service =
                Robolectric.buildService(FirebaseNotificationHandlerService.class).create().get();
        for (RemoteMessage message : messages)
            service.onMessageReceived(message);
    }

    /** "title|body" of each row the message list shows. */
    private static List<String> rows(NotifMessagesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.msg_list);
        // The list is measured and laid out at a fixed 1080 by 4000 pixels so that it binds its
        // rows. Only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title_txtv)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.body_txtv)).getText());
        return rows;
    }

    private static NotifMessagesActivity openFromDrawer(MainActivity main) {
        // Called directly with a null view, in place of tapping the drawer item.
        main.onClick_ShowMsgList(null);   // the drawer item "پیام‌ها"
        AppDriver.idle(1);
        return AppDriver.open(NotifMessagesActivity.class, AppDriver.nextStarted(main, NotifMessagesActivity.class));
    }

    @Test
    public void receivedMessagesAreShownListedAndATapOpensTheList() {
        MainActivity main = AppDriver.launchQuietly();
        // Message 7 has two body parts, and the first one holds #n.
        receive(push("7", "جایزه", "برنده#nشدید", "تبریک"), push("8", "بسته جدید", "بسته شبانه"));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, shown.size());
        List<String> titles = new ArrayList<>();
        for (Notification n : shown)
            titles.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        // The notifications are compared as a set because their order isn't asserted. The
        // notification shows the first body part as sent, #n included.
        assertTrue(titles.toString(), titles.containsAll(List.of("جایزه|برنده#nشدید", "بسته جدید|بسته شبانه")));

        // The list turns #n into a line break, joins the body parts with a space, and puts seq 8
        // above seq 7.
        assertEquals(List.of("بسته جدید|بسته شبانه", "جایزه|برنده\nشدید تبریک"), rows(openFromDrawer(main)));

        // the tap: the notification's intent opens MainActivity, which opens the list once more
        Notification prize = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("جایزه") ? shown.get(0) : shown.get(1);
        // The notification's PendingIntent holds the intent that a tap would send.
        Intent tapped = shadowOf(prize.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        MainActivity opened = AppDriver.open(MainActivity.class, tapped);
        NotifMessagesActivity list = AppDriver.open(NotifMessagesActivity.class,
                AppDriver.nextStarted(opened, NotifMessagesActivity.class));
        // the service already stored it: the tap must not store it a second time
        assertEquals(List.of("بسته جدید|بسته شبانه", "جایزه|برنده\nشدید تبریک"), rows(list));
        // A tap logs one Notif_FireBaseMsg_Click event that carries the message's seq, here 7.
        assertEquals(List.of("Notif_FireBaseMsg_Click:7"), AnalyticsEvents.clicks);

        // the same tap while the main screen is on top arrives as a new intent
        ActivityController<MainActivity> onTop = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the new main screen start what it starts on launch. The loop drains those
        // starts, so the next read sees only the one that the new intent causes.
        AppDriver.idle(12);
        while (shadowOf(onTop.get()).getNextStartedActivity() != null) ;
        onTop.newIntent(tapped);
        AppDriver.nextStarted(onTop.get(), NotifMessagesActivity.class);
        // The repeat tap leaves the store at two messages but logs a second click.
        assertEquals(2, NotificationStore.getMessages().size());
        assertEquals(2, AnalyticsEvents.clicks.size());
    }

    @Test
    public void aTrayTapOfAMessageTheServiceNeverSawIsStoredOnce() {
        AppSettings.setChangeLogShown(true);
        AppSettings.setStartupAnim(false);
        // The FB_ fields ride as the intent's own extras, and MainActivity stores and lists the
        // message from them alone, as the single row below shows.
        Intent launcher = new Intent(app, MainActivity.class).putExtra("FB_SEQ", "4")
                .putExtra("FB_TITLE", "قرعه کشی").putExtra("FB_BODY1", "امشب");
        MainActivity opened = AppDriver.open(MainActivity.class, launcher);
        NotifMessagesActivity list = AppDriver.open(NotifMessagesActivity.class,
                AppDriver.nextStarted(opened, NotifMessagesActivity.class));
        assertEquals(List.of("قرعه کشی|امشب"), rows(list));
        assertEquals(List.of("Notif_FireBaseMsg_Click:4"), AnalyticsEvents.clicks);
    }

    @Test
    public void unreadableMessagesAreNotListedAndTheListStillOpens() {
        MainActivity main = AppDriver.launchQuietly();
        // an action message that names no type is kept as a plain one
        RemoteMessage typeless = new RemoteMessage.Builder("irancelli@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "بی نوع").addData("gcm.n.body", "دکمه")
                .addData("FB_SEQ", "10").addData("FB_TITLE", "بی نوع").addData("FB_BODY1", "دکمه")
                .addData("FB_HAS_DATA", "1").addData("FB_ACTION_BTN_CAP", "خرید").build();
        // Seq x is not a number: it still gets a notification, three in all, but it is left out of
        // the list.
        receive(push("x", "خراب", "بدون شماره"), push("9", "سالم", "متن"), typeless);
        assertEquals(3, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        // Seq 10 is listed above seq 9.
        assertEquals(List.of("بی نوع|دکمه", "سالم|متن"), rows(openFromDrawer(main)));

        // a messages file the store can't parse: the list opens with its empty text
        FileStore.writeFile(app, "NotifMessages.json", 0, "[{\"seq\":\"x\"");
        // The cache is cleared so the store reads the truncated file back instead of keeping its
        // in-memory list.
        Statics.clear(NotificationStore.class, "messages");
        NotifMessagesActivity list = openFromDrawer(main);
        assertTrue(rows(list).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_list_txtv).getVisibility());
    }

    @Test
    public void aMessageWithAnActionShowsItsButtonAndOpensItsPage() {
        MainActivity main = AppDriver.launchQuietly();
        // FB_HAS_DATA, FB_TYPE AD_URL, a button caption and FB_URI make this an action message,
        // and FB_DATE is shown on its row.
        RemoteMessage ad = new RemoteMessage.Builder("irancelli@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "تخفیف").addData("gcm.n.body", "بسته ارزان")
                .addData("FB_SEQ", "12").addData("FB_TITLE", "تخفیف").addData("FB_BODY1", "بسته ارزان")
                .addData("FB_DATE", "1403/01/05").addData("FB_HAS_DATA", "1").addData("FB_TYPE", "AD_URL")
                .addData("FB_ACTION_BTN_CAP", "خرید").addData("FB_URI", "https://example.com/offer").build();
        receive(ad, push("11", "سلام", "متن"));
        NotifMessagesActivity screen = openFromDrawer(main);
        // Called only to lay the list out so its rows exist.
        rows(screen);
        RecyclerView list = screen.findViewById(R.id.msg_list);
        // The ad, seq 12, is listed above seq 11.
        View adRow = list.getChildAt(0), plainRow = list.getChildAt(1);
        assertEquals("1403/01/05", ((TextView) adRow.findViewById(R.id.date_txtv)).getText().toString());
        assertEquals(View.GONE, plainRow.findViewById(R.id.date_txtv).getVisibility());
        assertEquals(View.GONE, plainRow.findViewById(R.id.action_btn).getVisibility());
        TextView action = adRow.findViewById(R.id.action_btn);
        assertEquals("خرید", action.getText().toString());

        // no browser: the user is told so
        action.performClick();
        assertEquals("هیچ مرورگر اینترنتی پیدا نشد. لطفا یک مرورگر اینترنتی نصب نمایید.", ShadowToast.getTextOfLatestToast());
        // A failed open logs no click.
        assertTrue(AnalyticsEvents.clicks.isEmpty());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/offer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        // The resolve entry matches only this exact view intent, so the button's intent must carry
        // the same action and URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        action.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
        // The action tap logs MsgList_ActionBtn_Click with the message's seq, 12.
        assertEquals(List.of("MsgList_ActionBtn_Click:12"), AnalyticsEvents.clicks);
    }
}
