/*
 * Shows the fixed about-us layout, with no logic beyond setting it as the content view.
 */
package ir.cytalin.utility;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.cytalin.R;

/**
 * Who makes the app.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
