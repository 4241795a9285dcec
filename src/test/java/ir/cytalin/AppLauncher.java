/*
 * Runs the app's main screen inside Robolectric as one JUnit test and captures what it shows.
 * launch sets the screen qualifiers and a fixed song length, then has Host start the portal server
 * and the activity. It then steps the main looper for a span of real time so network threads can
 * answer, prints every visible non-empty text and renders the decor view to a PNG. main runs that
 * test through JUnitCore, so the capture can start as a plain Java program that exits with a
 * status.
 */
package ir.cytalin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ir.cytalin.tabs.Activity;

/**
 * The start: launches the main screen under Robolectric, the app's host here, with the stand-in portal
 * server; optionally on the page of the "tab" extra (-Dlaunch.tab=N). Lets the main looper run, prints the
 * visible texts and writes a PNG of the window (-Dlaunch.png, default target/screenshots/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // a screen wide enough for all eight tabs, unless -Dlaunch.qualifiers names another
        String qualifiers = System.getProperty("launch.qualifiers", "+w600dp-h800dp");
        // An empty property keeps Robolectric's default qualifiers rather than applying an empty
        // qualifier string.
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // as the device would, the player reports how long each streamed song lasts: three minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 300));
        // -1, the default when launch.tab is unset, tells Host.launch to add no "tab" extra.
        Activity activity = Host.launch(Integer.getInteger("launch.tab", -1)).get();
        // The wait is measured in real time, 6000 ms by default. Each pass moves the looper clock
        // 50 ms and then sleeps 20 ms, so background threads get real time to post results that
        // the next pass runs.
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 6000);
        while (System.currentTimeMillis() < end) {
            Host.idle(50);
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        print(decor);
        File png = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
        // getAbsoluteFile comes first, so a bare file name with no directory still has a parent to
        // create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Skips a view and its whole subtree when it or an ancestor is hidden, or when no part of
        // it lies on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        // Sets the property only when the caller has not passed one with -D.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        boolean ok = true;
        for (Failure failure : new JUnitCore().run(AppLauncher.class).getFailures()) {
            System.err.println(failure.getTrace());
            ok = false;
        }
        // Exits with status 1 when any failure was reported, and 0 otherwise.
        System.exit(ok ? 0 : 1);
    }
}
