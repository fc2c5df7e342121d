package org.galtafen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.data.ImageLoader;
import app.data.ImageManager;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.Dependent;
import org.galtafen.model.HealthReport;
import org.galtafen.model.Person;
import org.galtafen.model.SickReport;
import org.galtafen.model.User;

import app.util.FieldErrors;

import app.activity.ReportClickListener;
import app.activity.ReportDialogListener;
import app.activity.GaltafenActivityBase;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the active person and their latest health report from session state. It offers edit,
 * better and ill actions.
 */
public class ReportDetailActivity extends GaltafenActivityBase
{
    public static final int NO_FLAGS = 0;
    public HealthReport activeReport = null;
    public Person person = null;

    public RelativeLayout imageContainer = null;
    public ImageView profileImage = null;
    public TextView nameText = null;
    public TextView schoolText = null;
    public TextView editDetailsText = null;
    public TextView illText = null;
    public TextView betterText = null;
    public ProgressBar progressBar = null;

    /**
     * Whether to clear references to current objects on exit.
     */
    public boolean clearOnExit = true;

    /**
     * Whether to direct to report sick activity on return
     */
    public boolean pendingReportSick = false;

    public ReportDetailActivity()
    {
        // Call the constructor of the super class
        super("ReportDetailActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_report_detail);

        // Get references to layout views
        imageContainer = (RelativeLayout)findViewById(R.id.rlImage);
        profileImage = (ImageView)findViewById(R.id.ivImage);
        nameText = (TextView)findViewById(R.id.tvFullName);
        schoolText = (TextView)findViewById(R.id.tvSchool);
        editDetailsText = (TextView)findViewById(R.id.tvEditDetails);
        illText = (TextView)findViewById(R.id.tvIll);
        betterText = (TextView)findViewById(R.id.tvBetter);
        progressBar = (ProgressBar)findViewById(R.id.pbBetter);

        // Hide the progress bar
        progressBar.setVisibility(View.GONE);

        // Add click listeners
        editDetailsText.setOnClickListener(new ReportClickListener(this, 0));
        betterText.setOnClickListener(new ReportClickListener(this, 1));
        illText.setOnClickListener(new ReportClickListener(this, 2));

        // Enable home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.report_detail, menu);

        // Hide the remove option for the user
        if (app.state.getActivePerson() instanceof User)
        {
            // The user cannot remove themselves. Only dependents get the remove option.
            menu.findItem(R.id.menu_remove).setVisible(false);
        }

        return true;
    }

    @Override
    public final void onDestroy()
    {
        // Call in super for resource handling
        super.onDestroy();

        // Disable the guidance list
        // This ensures that ensuing sub activities don't display it
        if (isFinishing())
        {
            // isFinishing is false when the activity is destroyed only for re-creation, so session
            // state survives rotation.
            app.state.setActiveGuidanceList(null);

            // Clear report and person from session state
            if (clearOnExit)
            {
                app.state.setActiveHealthReport(null);
                app.state.setActivePerson(null);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Check the item ID
        switch (item.getItemId())
        {
            case R.id.menu_edit:
            {
                Intent intent = new Intent(getApplicationContext(), AddChildActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_remove:
            {
                // Prompt to remove selected person
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Remove Child");
                // Reads the active person's full name, so an active person must be set when this
                // menu is used.
                builder.setMessage(
                        app.state.getActivePerson().fullName
                                + " will be removed from your list of children."
                                + " This change cannot be undone. Are you sure you want to do this?");
                builder.setPositiveButton("Remove", new ReportDialogListener(this, 0));
                builder.setNegativeButton("Cancel", new ReportDialogListener(this, 1));
                builder.show();

                return true;
            }
            case android.R.id.home:
            {
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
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
            // Nothing below runs when redirectIfLoggedOut returns false.
            return;
        }

        // Check if we need to redirect to report sick
        if (pendingReportSick)
        {
            // Performs a redirect that was deferred while the app was inactive. The rest of
            // onResume still runs afterwards.
            redirectToReportSick();
        }

        // Fetch the active health report and person
        activeReport = app.state.getActiveHealthReport();
        person = app.state.getActivePerson();
        if (person == null)
        {
            // Without an active person there is nothing to show.
            finish();
            return;
        }

        // Populate the views if the session state is available
        if (app != null && app.state != null
                && app.state.getLoginResponse() != null && person != null)
        {
            // Set the title based on whether this is the current user
            if (person.equals(app.state.getLoginResponse().userInfo))
            {
                // You
                applyTitleSpan(this, "You");
            }
            else
            {
                // Use first name
                applyTitleSpan(this, person.firstName);
            }

            // Set the general information
            nameText.setText(person.fullName);

            // Set according to whether the last report was sick or better
            boolean isIll = activeReport != null && activeReport instanceof SickReport;
            // A non-zero getReportedBetter marks a sick report as recovered. No report or a
            // non-sick report shows "fine" and "ill". Sick and not better shows "better" and
            // "still ill". Sick and better shows "fine" and "ill again".
            boolean isBetter = isIll && ((SickReport)activeReport).getReportedBetter() != 0;
            if (isIll && !isBetter) betterText.setText(person.getPronoun() + " better");
            else betterText.setText(person.getPronoun() + " fine");

            // Set differently if ILL
            if(isIll)
            {
                // Set according to whether this has been reset
                if (isBetter)
                {
                    illText.setText(person.getPronoun() + " ill again");
                }
                else
                {
                    illText.setText(person.getPronoun() + " still ill");
                }
            }
            else
            {
                illText.setText(person.getPronoun() + " ill");
            }

            // Set differently if a dependent
            if (person instanceof Dependent)
            {
                Dependent dependent = (Dependent)person;
                // Fallback order is the linked school, then a non-empty free-text school name,
                // then "Not at school".
                if (dependent.school != null)
                {
                    schoolText.setText(dependent.school.fullName);
                }
                else if (dependent.schoolIfNotOnGaltafen != null && !dependent.schoolIfNotOnGaltafen.isEmpty())
                {
                    schoolText.setText(dependent.schoolIfNotOnGaltafen);
                }
                else
                {
                    schoolText.setText("Not at school");
                }
            }
            else
            {
                // Only dependents have a school line.
                schoolText.setVisibility(View.GONE);
            }

            // Add the image
            int placeholder;
            // The user and dependents get different placeholder images.
            if (person instanceof User)
            {
                placeholder = R.drawable.icon_user_150;
            }
            else
            {
                placeholder = R.drawable.icon_dep_150;
            }

            ImageLoader.loadImage(
                    this, (ImageManager) Glide.with(this),
                    person.getProfileUrl(this), placeholder).into(profileImage);

            // Style the image background for the person
            FieldErrors.applyPersonColour(this, imageContainer.getBackground(), person);
        }
        else
        {
            // Finish if the session state is missing
            finish();
        }

        // This sits outside the block above, but person is non-null here because of the earlier
        // check.
        if (person instanceof User)
        {
            setTitle("You");
        }
        else
        {
            setTitle(person.firstName);
        }
    }

    /**
     * Starts ReportSickActivity at once only while the app is active. Otherwise it sets
     * pendingReportSick, and onResume performs the redirect. clearOnExit is set to false first,
     * because onDestroy would otherwise clear the active report and person when this activity
     * finishes.
     */
    public final void redirectToReportSick()
    {
        // If the application is active
        if (GaltafenApp.isActive)
        {
            // Start redirect immediately and keep the person values
            clearOnExit = false;
            startActivity(new Intent(getApplicationContext(), ReportSickActivity.class));
            finish();
        }
        else
        {
            // Redirect when the activity resumes
            pendingReportSick = true;
        }
    }
}
