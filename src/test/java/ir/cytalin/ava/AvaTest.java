package ir.cytalin.ava;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AvaTest {

    @Test
    public void probe() {
        Activity activity = Host.launch(5).get();
        View page = Host.page(activity, 5);
        Host.waitFor("new songs", () -> page.findViewById(R.id.RelNewsong).getVisibility() == View.VISIBLE);
        System.out.println("PROBE new songs: " + Ava.avaNewSongList.size());
        Host.click(page, "برترین آواها");
        ((View) page.findViewById(R.id.RelTopMusic)).performClick();
        ListView list = page.findViewById(R.id.avaListview);
        Host.waitFor("top songs", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Host.idle(500);
        System.out.println("PROBE rows " + list.getChildCount() + " " + Host.texts(list, "").size());
        for (android.widget.TextView t : Host.texts(page, "")) System.out.println("PROBE text " + t.getText());
    }
}
