/*
 * Resolves the launcher activity from the manifest instead of naming it, builds it with the
 * launcher intent, and waits out the intro. It then captures the window twice, once on the menu
 * and once with the right-hand drawer open. Each capture draws the decor view into a bitmap, saves
 * it as a PNG and prints the visible texts, so the screens can be checked without a device.
 */
package ir.torverex.irancelli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import ir.torverex.irancelli.stubs.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the app under Robolectric as Android would, App first,
 * then the activity of the manifest's launcher intent, with the server stand-ins on this machine.
 * It writes target/start-menu.png and target/start-drawer.png and prints the texts on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Servers.start();
        // Limiting the intent to this package keeps resolution to the app's own launcher entry,
        // even where other packages declare one.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Making the intent explicit gives the activity the same component-named intent that a
        // launcher tap delivers.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded from the name the manifest resolved to, so this code names no
        // activity class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // The startup intro runs for a few seconds.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        show(activity, "target/start-menu.png");

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer sits at the right edge, so RIGHT gravity opens it; the two seconds let its
        // slide finish before the capture.
        drawer.openDrawer(Gravity.RIGHT);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        show(activity, "target/start-drawer.png");
        Servers.stop();
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup gave it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ", "
                + root.getWidth() + "x" + root.getHeight() + ")" + texts);
        // Peeking leaves the intent queued, so printing it does not consume it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null)
            System.out.println("   started: " + started.getComponent());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Returning here skips the whole subtree, so texts inside a hidden or fully transparent
        // container are left out even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n   ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
