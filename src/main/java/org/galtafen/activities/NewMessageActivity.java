/*
 * Shows a new-message screen by placing a fresh NewMessageFragment into the activity's layout,
 * adds the settings_only menu, and closes on the up button.
 */
package org.galtafen.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.activity.GaltafenActivityBase;
import app.inbox.NewMessageFragment;

import org.galtafen.app.R;

import androidx.fragment.app.FragmentTransaction;

public class NewMessageActivity extends GaltafenActivityBase
{
    public NewMessageActivity()
    {
        // Call the constructor of the super class
        super("NewMessageActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_new_message);

        // Add create message fragment to activity
        NewMessageFragment fragment = new NewMessageFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replacing the container's contents with no back stack entry means Back finishes the
        // activity rather than just removing the fragment.
        transaction.replace(R.id.activity_new_message_root, fragment, null);
        transaction.commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_only, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar home arrow ends this activity, returning to whatever lies beneath it.
            case android.R.id.home:
                finish();
                return true;
            default:
                // Other items, including those from settings_only, go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }
}
