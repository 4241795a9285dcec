/*
 * Shows the installed version name, read from the package manager, and opens the other-apps dialog
 * when its row is tapped.
 */
package ir.cytalin.utility;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;

/**
 * The app's name and version, and the way to the team's other apps.
 */
public class About extends AppCompatActivity {
    String TAG = "About";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        try {
            // Looks up this app's own package. If that fails, the error is sent to Firebase Crash
            // reporting and the version view keeps its layout text.
            txtVersion.setText("نسخه " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":version");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":version", e + "");
            FirebaseCrash.report(e);
        }
        findViewById(R.id.layoutAnotherApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About.this passes the activity, not the click listener, as the dialog's context.
                Functions.MakeDialogAnotherApp(About.this);
            }
        });
    }
}
