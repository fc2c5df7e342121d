/*
 * Lists the user's dependents, taken from app.state. The list is rebuilt at creation and whenever
 * a DEPENDENTS property change arrives through propertyChange. On resume, if app.loggedIn is set,
 * a non-cancelable dialog is shown and ReportFetcher.fetchDependents runs with a NewReportHandler.
 * The flag is then cleared, so later resumes skip the fetch.
 */
package org.galtafen.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.ui.ListItemClickListener;

import app.locale.RowAdapter;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import app.data.ReportFetcher;

import callbacks.NewReportHandler;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenState;

import app.activity.GaltafenActivityBase;

public class WhoReportForActivity extends GaltafenActivityBase {
    public final ArrayList<Object> dependents = new ArrayList<Object>();
    public ListView dependentList = null;
    public ProgressDialog refreshDialog;

    public WhoReportForActivity() {
        super("WhoReportForActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_only, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_report_for);

        dependentList = (ListView)findViewById(R.id.lvWhoMain);
        dependentList.setClickable(true);
        // All rows share one click listener, selected by the integer 3.
        dependentList.setOnItemClickListener(new ListItemClickListener(this, 3));

        // The list is filled from state already held, before any fetch runs.
        refreshDependents();

        refreshDialog = new ProgressDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the DEPENDENTS property triggers a rebuild; other property changes are ignored.
        if (GaltafenState.DEPENDENTS.equals(evt.getPropertyName())) {
            refreshDependents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (app.loggedIn) {
            // The dialog is shown only when it is not already visible, so repeated resumes do not
            // stack dialogs.
            if (!refreshDialog.isShowing()) {
                refreshDialog.setMessage("Refreshing…");
                refreshDialog.setCancelable(false);
                refreshDialog.setIndeterminate(true);
                refreshDialog.show();
            }
            ReportFetcher.fetchDependents(this, new NewReportHandler(this, 16));
        }
        // Cleared on every resume, whether or not a fetch ran, so one login causes at most one
        // fetch here.
        this.app.loggedIn = false;
    }

    public void refreshDependents() {
        // Cleared first so that a rebuild replaces the rows instead of appending to them.
        dependents.clear();

        // Add dependents
        dependents.addAll(this.app.state.getDependents());

        // Create an adapter
        BaseAdapter dependentsAdapter = new RowAdapter(this, 0, dependents, 2);
        dependentList.setAdapter(dependentsAdapter);
        dependentsAdapter.notifyDataSetChanged();
    }
}
