package ir.cytalin.news;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.cytalin.Host;
import ir.cytalin.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private View page;
    private ListView list;

    private void open() {
        page = Host.page(Host.launch(4).get(), 4);
        list = page.findViewById(R.id.newsListview);
        Host.waitFor("top news", () -> list.getAdapter() != null && list.getCount() > 0);
    }

    private void scrollToEnd(int expected) {
        list.smoothScrollToPosition(list.getCount() - 1);
        Host.waitFor("rows " + expected, () -> list.getCount() == expected);
    }

    @Test
    public void topNewsPagesToTheLast() {
        open();
        assertEquals(10, list.getCount());
        System.out.println("LAST " + list.getLastVisiblePosition() + " h=" + list.getHeight());
        scrollToEnd(20);
        scrollToEnd(24);
    }
}
