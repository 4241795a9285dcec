/*
 * Tests of the tabbed main activity: the tab set and its order, which tab opens first, and the
 * exit rule for the back button. Host.launch(-1) opens on the last tab (index 7), while a tab
 * index passed to launch opens that page.
 */
package ir.cytalin.tabs;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.cytalin.Host;
import ir.cytalin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @Test
    public void startsOnWebTabWithEightTabsAndTappingATabShowsItsPage() {
        Activity activity = Host.launch(-1).get();
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = activity.findViewById(R.id.mainPager);
        // Tab tags in bar order; the web tab is last, at index 7, and is the one selected on a
        // plain launch.
        String[] tags = {"translate", "bazaar", "download", "video", "news", "ava", "image", "web"};
        assertEquals(8, bar.getTabCount());
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], bar.getTabAt(i).getTag());
            assertNotNull(bar.getTabAt(i).getIcon());
        }
        assertEquals(7, bar.getSelectedNavigationIndex());
        assertEquals(7, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.search_edit_Result));

        // Selecting a tab moves the pager; the 2000 ms idle lets the page settle before its
        // visibility is checked.
        bar.getTabAt(4).select();
        Host.idle(2000);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(Host.page(activity, 4).isShown());
    }

    @Test
    public void tabExtraOpensThatPage() {
        Activity activity = Host.launch(2).get();
        ViewPager pager = activity.findViewById(R.id.mainPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void secondBackWithinTwoSecondsFinishes() {
        // The first back only shows the exit toast.
        Activity activity = Host.launch(-1).get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("برای خروج کلید برگشت را مجدداً فشار دهید", ShadowToast.getTextOfLatestToast());

        // After 2.1 s the window has passed, so this back again counts as a first press and does
        // not finish.
        Host.idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // One second later falls inside the two-second window, so this press finishes the
        // activity.
        Host.idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
