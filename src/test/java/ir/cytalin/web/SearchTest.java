package ir.cytalin.web;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Activity activity;
    private View page;

    private void open() {
        activity = Host.launch(-1).get();
        page = Host.page(activity, 7);
        Host.waitFor("home page", () -> page.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homePage() {
        open();
        System.out.println("CITY " + text(page, R.id.txtCity) + " " + text(page, R.id.txtTempCurrent) + " " + text(page, R.id.txtName1) + " " + text(page, R.id.txtTime1) + " " + text(page, R.id.txtDate1));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : Host.texts(d.getWindow().getDecorView(), "")));
    }
}
