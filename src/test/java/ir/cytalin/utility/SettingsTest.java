/*
 * Checks that the font size picked in Settings is saved and applied to the next list built on the
 * web tab (page 7). Settings.fontSize is a static field, so the test sets it before each launch
 * and resets it to stand for a new process. The size is read from the search results' titles and
 * converted back to sp.
 */
package ir.cytalin.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Launches on the default tab and waits until page 7's scroll view is visible.
     */
    private static View home() {
        View page = Host.page(Host.launch(-1).get(), 7);
        Host.waitFor("home page", () -> page.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void fontSizeSetInSettingsIsWhatTheNextListUses() {
        // With the static at 15 the seek bar shows 5, so progress is the size minus 10; setting
        // progress 10 makes the size 20.
        Settings.fontSize = 15;
        View page = home();
        ViewGroup menu = page.findViewById(R.id.arcMenu);
        // The first arc child opens the menu and the second starts Settings, whose intent is taken
        // as the next started activity.
        menu.getChildAt(0).performClick();
        menu.getChildAt(1).performClick();
        Activity activity = (Activity) page.getContext();
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SeekBar seek = settings.findViewById(R.id.seekFont);
        assertEquals(5, seek.getProgress());
        seek.setProgress(10);
        assertEquals(20f, Settings.fontSize, 0);
        settings.finish();

        Settings.fontSize = 15; // a new process: the web tab loads the saved size
        page = home();
        ((EditText) page.findViewById(R.id.search_edit)).setText("اندروید");
        page.findViewById(R.id.btnSearch).performClick();
        View list = page.findViewById(R.id.listview);
        Host.waitFor("results", () -> !Host.texts(list, "آموزش برنامه نویسی اندروید از صفر").isEmpty());
        TextView title = Host.texts(list, "آموزش برنامه نویسی اندروید از صفر").get(0);
        // Text size is in pixels; dividing by scaledDensity gives sp, 22 here, which the test ties
        // to the saved setting and not to the reset static of 15.
        assertEquals(22f, title.getTextSize() / title.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }
}
