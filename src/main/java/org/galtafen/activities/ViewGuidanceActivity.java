/*
 * Lists guidance for the user. On each resume it rebuilds the rows from a fixed disclaimer
 * followed by the active guidance list in app.state, and binds them through a RowAdapter given the
 * guidance row layout.
 */
package org.galtafen.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.locale.RowAdapter;

import java.util.ArrayList;

import org.galtafen.app.R;
import org.galtafen.model.Person;

import app.activity.GaltafenActivityBase;

public class ViewGuidanceActivity extends GaltafenActivityBase {
    /**
     * Holds Objects because the disclaimer String sits in the same list as the guidance entries.
     */
    public final ArrayList<Object> guidanceItems = new ArrayList<Object>();
    public ListView guidanceList = null;
    public Person activePerson = null;

    public ViewGuidanceActivity() {
        super("org.galtafen.activities.ViewGuidanceActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_only, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_guidance);

        guidanceList = (ListView)findViewById(R.id.lvGuidance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When redirectIfLoggedOut returns false, the rest is skipped and app.state is not read.
        if (!app.redirectIfLoggedOut(this)) {
            return;
        }

        activePerson = app.state.getActivePerson();

        // Cleared first because onResume runs on every return, and entries would otherwise pile
        // up.
        guidanceItems.clear();

        // Add disclaimers
        guidanceItems.add("This is a rough guide based on what you’ve entered. " +
                "It isn’t a diagnosis or medical advice. Please consult your GP if " +
                "you suspect anything serious is wrong with your child.");

        // Add Guidance Data
        guidanceItems.addAll(app.state.getActiveGuidanceList());

        // Create an adapter
        BaseAdapter guidanceAdapter = new RowAdapter(this, R.layout.list_row_guidance, guidanceItems, 1);
        // A new adapter is built on each resume over the refilled list.
        guidanceList.setAdapter(guidanceAdapter);
        guidanceAdapter.notifyDataSetChanged();
    }
}
