package org.galtafen.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.ui.InputTextWatcher;
import app.ui.ListItemClickListener;

import app.data.ApiRequest;

import java.util.ArrayList;

import org.galtafen.app.R;
import org.galtafen.model.School;

import app.util.PendingCounter;

import app.activity.ApiResultTask;
import app.activity.GaltafenActivityBase;

/**
 * Searches schools by text and lists the results. defaultSchool holds the placeholder 'other'
 * entry.
 */
public class SchoolSearchActivity extends GaltafenActivityBase
{

    public ListView resultsList = null;
    public EditText searchInput = null;
    public ProgressBar progressBar = null;

    public ArrayList schools = new ArrayList<>();

    public String query = "";

    /**
     * Counts search requests in flight and is guarded by its own monitor.
     */
    public final PendingCounter pendingSearches = new PendingCounter();

    /**
     * Placeholder school for the 'other' option
     */
    public School defaultSchool = null;

    public SchoolSearchActivity()
    {
        // Call the constructor of the super class
        super("SchoolSearchActivity");
    }

    /**
     * Each call starts a new request without cancelling earlier ones. Uri.Builder encodes the
     * query, so "st mary" becomes q=st%20mary. Any exception skips the request silently.
     */
    public static void search(SchoolSearchActivity activity, String query)
    {
        // Attempt to create the URI
        try
        {
            Uri.Builder uriBuilder = Uri.parse("https://app.example/api/schools").buildUpon();
            uriBuilder.appendQueryParameter("q", query);

            // Increment the pending request count
            synchronized (activity.pendingSearches)
            {
                // Incremented before the progress bar is shown and before the request starts.
                activity.pendingSearches.count += 1;
            }

            // Show progress bar
            activity.progressBar.setVisibility(View.VISIBLE);

            // Create this API request
            ApiRequest request = new ApiRequest(uriBuilder.build(), new SchoolListTypeToken().getType());

            // Execute the API request
            new ApiResultTask(activity, activity, 1).execute(request);
        }
        catch (Exception ex)
        {
            // Just don't perform the request
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_school_search);

        // Get references to views
        resultsList = (ListView) findViewById(R.id.lvSchools);
        searchInput = (EditText) findViewById(R.id.etSearch);
        progressBar = (ProgressBar) findViewById(R.id.pbSchoolSearch);

        // Hide the progress bar
        progressBar.setVisibility(View.GONE);

        // Add listener for text changed events
        searchInput.addTextChangedListener(new InputTextWatcher(this, 2));

        // Add listener for list item clicks
        resultsList.setOnItemClickListener(new ListItemClickListener(this, 2));

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the default school
        defaultSchool = new School();
        defaultSchool.fullName = "Can't find your school?";
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.school_search, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Up goes back to the form that opened the search, still holding what was typed.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
