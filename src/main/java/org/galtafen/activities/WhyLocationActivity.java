/*
 * Explains why location is needed. It shows a string resource with the privacy page inserted,
 * rendered as HTML with tappable links, and an Up button that closes the screen.
 */
package org.galtafen.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.galtafen.app.R;

import app.activity.GaltafenActivityBase;

public class WhyLocationActivity extends GaltafenActivityBase {
    public TextView locationText = null;

    public WhyLocationActivity() {
        super("WhyLocationActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_only, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_why_location);

        locationText = (TextView) findViewById(R.id.tvWhyLocationText);
        locationText.setClickable(true);
        // Without LinkMovementMethod, the privacy link in the HTML would not respond to taps.
        locationText.setMovementMethod(LinkMovementMethod.getInstance());

        // Set link to privacy
        final String linkText = getString(R.string.wla_why_need_location, Uri.parse("https://service.example/privacy"));
        locationText.setText(Html.fromHtml(linkText));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this screen and returns to the one that opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
