/*
 * Helpers that AppLauncher and the tab tests use to play the device's part under Robolectric. One
 * PortalServer is started lazily and kept for the JVM's life, and launch makes sure it is up
 * before building the main activity. Time moves only through idle and waitFor, which advance the
 * paused main looper in 50 ms steps; waitFor also sleeps, so the app's background threads can
 * finish meanwhile. The view helpers search a tree depth-first for visible TextViews by contained
 * text. install, installBrowser and pick register activities with the shadow package manager and
 * drive the app's chooser dialog.
 */
package ir.cytalin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ir.cytalin.tabs.Activity;
import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the tests and the start: the stand-in server, the main screen, the clock. */
public final class Host {

    /**
     * Created by the first server() call and shared by every later caller; it is only touched
     * under the class lock, through the synchronized accessor.
     */
    private static PortalServer server;

    private Host() {
    }

    /** Starts the stand-in portal server once; it stops when the JVM ends. */
    public static synchronized PortalServer server() {
        if (server == null) {
            try {
                // A start failure is rethrown unchecked and leaves server null, so the next call
                // tries again.
                server = PortalServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The hook sits inside the null check, so it is registered once, for the one server
            // that was created.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Launches the main screen as the launcher does, on the page of the "tab" extra when it is not -1. */
    public static ActivityController<Activity> launch(int tab) {
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity.class);
        if (tab != -1) {
            intent.putExtra("tab", tab);
        }
        // setup takes the activity through create, start, postCreate, resume and visible, as a
        // launcher start would.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, intent).setup();
        // Two seconds of looper time follow, 40 steps of 50 ms, so work posted during startup runs
        // before the caller looks at the screen.
        idle(2000);
        return controller;
    }

    /** Lets the main looper run for the given time, moving the clock in small steps. */
    public static void idle(long millis) {
        // Rounds up to whole 50 ms steps: idle(100) takes two steps, idle(120) three and idle(0)
        // none.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds (the app's network threads answer meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 20 seconds of real time. The condition is checked before each step, so one
        // that is already true returns at once, apart from the final idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep lets other threads progress between looper steps. An
                // interrupt is set again on the thread rather than lost.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Once the condition holds, this runs everything already due on the main looper without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the last item and stops scrolling there, as a fling to the end does. */
    public static void scrollStopsAtEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        idle(100);
        // The listener is read from AbsListView's private field so it can be told the scroll came
        // to rest. A real fling that stops at the last row delivers the same SCROLL_STATE_IDLE
        // call.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs a background task held back from the app's executor on a thread of its own, then delivers its result. */
    public static void runHeld(Runnable task) throws InterruptedException {
        Thread worker = new Thread(task);
        worker.start();
        // join blocks until the task has finished on its own thread. The idle that follows then
        // runs on the main looper whatever the task posted, such as its result.
        worker.join();
        idle(200);
    }

    /** The page at the given pager position (FragmentPagerAdapter tags each page's fragment). */
    public static View page(Activity activity, int position) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" pattern,
        // so this only finds pages the pager has already created.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + position).getView();
    }

    /** The shown text views under root whose text contains the given text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // Only the view's own visibility is checked, so an INVISIBLE or GONE view and its subtree
        // are skipped. Unlike print in AppLauncher, a view lying off screen still counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Matches substrings, so "ab" finds both "ab" and "cab"; matches are collected in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the first shown view under root whose text contains the given text. */
    public static void click(View root, String text) {
        List<TextView> found = texts(root, text);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        // "First" means first in that depth-first order. The idle afterwards runs the handlers the
        // click posted.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app whose activity handles what the filter names, as a device would have; returns that activity. */
    public static ComponentName install(String pkg, IntentFilter filter) {
        // The activity is named <package>.Main, so install("org.example.chat", send) registers
        // org.example.chat.Main.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent makes a second install of the same package harmless. Attaching
        // the filter lets an intent matching it resolve to this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Installs a browser that opens http links, as a device would have; returns its activity. */
    public static ComponentName installBrowser() {
        // Matches how an http link is opened: ACTION_VIEW with the default and browsable
        // categories and the http scheme.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        return install("org.example.browser", view);
    }

    /** Taps the first app in the chooser dialog just shown and returns what it started. */
    public static Intent pick() {
        // Gives the dialog 100 ms to lay out its grid before the first child of mac_grid is
        // clicked. getNextStartedActivity consumes that intent from the application shadow's
        // queue.
        idle(100);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mac_grid)).getChildAt(0).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
