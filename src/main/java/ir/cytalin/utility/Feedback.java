/*
 * When the send row is tapped, it reads the message and rejects empty text with a toast. Otherwise
 * it builds an e-mail intent to the feedback address, with the app name as subject and the message
 * as body, and lets the user pick a mail app through the material chooser.
 */
package ir.cytalin.utility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.cytalin.R;
import ir.cytalin.intentChooserLib.MaterialActivityChooserBuilder;

/**
 * The user writes a message and sends it by e-mail with the app of their choice.
 */
public class Feedback extends AppCompatActivity {
    static final String EMAIL = "feedback@app-portal.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText inputFeedback = (EditText) findViewById(R.id.inputFeedback);
        findViewById(R.id.layoutSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a message of only spaces or line breaks counts as
                // empty.
                String text = inputFeedback.getText().toString().trim();
                if (text.equals("")) {
                    Toast.makeText(Feedback.this, "متن پیام را وارد کنید", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = Functions.getSendEmailIntent("message/rfc822", new String[]{EMAIL}, null);
                // setData(null) inside clears the type, so it is set again.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser lists only apps that can handle this intent and starts the one
                // picked with the intent as built here.
                new MaterialActivityChooserBuilder(Feedback.this)
                        .withIntent(intent)
                        .withTitle("ارسال بازخورد با:")
                        .show();
            }
        });
    }
}
