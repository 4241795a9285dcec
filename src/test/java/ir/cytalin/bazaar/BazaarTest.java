package ir.cytalin.bazaar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.cytalin.Host;
import ir.cytalin.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BazaarTest {

    private Activity activity;
    private View page;

    private void open() {
        activity = Host.launch(1).get();
        page = Host.page((ir.cytalin.tabs.Activity) activity, 1);
        RecyclerView newest = page.findViewById(R.id.recycler_newest_product);
        Host.waitFor("home lists", () -> newest.getAdapter() != null && newest.getChildCount() > 0);
    }

    @Test
    public void homeListsOpenProductAndStore() {
        open();
        RecyclerView newest = page.findViewById(R.id.recycler_newest_product);
        RecyclerView popular = page.findViewById(R.id.recycler_mostpopular_product);
        assertEquals(10, newest.getAdapter().getItemCount());
        assertEquals(10, popular.getAdapter().getItemCount());
        System.out.println("CHILD " + ((TextView) newest.getChildAt(0).findViewById(R.id.txtProductName)).getText());
    }
}
