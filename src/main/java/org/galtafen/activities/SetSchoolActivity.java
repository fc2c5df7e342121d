package org.galtafen.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import org.galtafen.app.R;

import app.activity.GaltafenActivityBase;

/**
 * Lets the user type a town for the active school.
 */
public class SetSchoolActivity extends GaltafenActivityBase
{
    public EditText schoolInput = null;

    public SetSchoolActivity()
    {
        // Call the constructor of the super class
        super("SetSchoolActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_set_school);

        // Get references to views
        schoolInput = (EditText) findViewById(R.id.etSchool);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        applyTitleSpan(this, "Set School");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.set_school, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_done:
                // Update the active school town
                app.state.getActiveSchool().town = schoolInput.getText().toString();
                finish();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume()
    {
        // Call in super to resume task
        super.onResume();

        // Redirect to login if appropriate
        if (!app.redirectIfLoggedOut(this))
        {
            return;
        }

        // Move focus to the main layout
        findViewById(R.id.mainLayout).requestFocus();
    }
}
