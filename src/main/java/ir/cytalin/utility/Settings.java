/*
 * Shows a seek bar, a preview line and the size number. Each move of the bar sets the static
 * fontSize, updates both views and stores the value at once.
 */
package ir.cytalin.utility;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.cytalin.R;

/**
 * Lets the user pick the text size of every list. The size is kept here for the lists and saved
 * as the float preference "font", which the web tab reads back at start.
 */
public class Settings extends AppCompatActivity {
    /**
     * Text size (sp) of the result lists; 15 until a saved size is loaded.
     */
    public static float fontSize = 15;
    private static final int MIN_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final TextView txtPreview = (TextView) findViewById(R.id.txtPreview);
        final TextView txtSize = (TextView) findViewById(R.id.txtSize);
        SeekBar seekFont = (SeekBar) findViewById(R.id.seekFont);
        txtPreview.setTextSize(fontSize);
        txtSize.setText(String.valueOf((int) fontSize));
        // The bar's zero stands for MIN_SIZE, so a size of 15 sits at progress 5. A fractional
        // size is cut down, so 15.5 also gives 5.
        seekFont.setProgress((int) fontSize - MIN_SIZE);
        seekFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 8 gives 18 sp; the bar's maximum, set in the layout, caps the largest
                // size.
                fontSize = MIN_SIZE + progress;
                txtPreview.setTextSize(fontSize);
                txtSize.setText(String.valueOf(MIN_SIZE + progress));
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                edit.putFloat("font", fontSize);
                // commit writes synchronously on every step of a drag, so the saved size is always
                // the latest one shown.
                edit.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
