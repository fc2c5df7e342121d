package org.galtafen.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;


import app.inbox.SettingsFragment;

import org.galtafen.app.R;

import app.activity.GaltafenActivityBase;

/**
 * Shows nested preference screens as a stack of SettingsFragments.
 */
public class SettingsActivity extends GaltafenActivityBase implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
{
    public SettingsActivity()
    {
        // Call the constructor of the super class
        super("SettingsActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_settings);

        // The root fragment gets no back stack entry, so the count is zero on the root screen.
        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_root_settings, settingsFragment, null);
        transaction.commit();

        // Apply the title span
        applyTitleSpan(this, getString(R.string.title_activity_settings));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Pop the back stack if there is anything on it
                FragmentManager fm = getSupportFragmentManager();
                // At the root screen this falls through to super.
                if (fm.getBackStackEntryCount() > 0)
                {
                    fm.popBackStack();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each nested screen is a new SettingsFragment pushed onto the back stack, so Up returns to
     * the screen before it.
     */
    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen)
    {
        // Start a transaction on the fragment manager
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Create the settings fragment for the preference screen
        SettingsFragment newFragment = new SettingsFragment();

        // Set the argument to specify the preference key
        Bundle args = new Bundle();
        // This argument name is the one PreferenceFragmentCompat reads to pick which preference
        // screen to show as its root.
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
                preferenceScreen.getKey());
        newFragment.setArguments(args);

        // Add the new fragment to the screen
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.activity_root_settings, newFragment, preferenceScreen.getKey());
        // The back stack entry is unnamed, unlike the named entries QuestionsActivity uses.
        transaction.addToBackStack(null); // Add to back stack so we can navigate
        transaction.commit();
        return true;
    }
}
