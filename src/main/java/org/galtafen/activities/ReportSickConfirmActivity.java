package org.galtafen.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.ActionBar;

import app.locale.ClickListener;

import org.galtafen.app.R;
import org.galtafen.model.AbsencePostResponse;
import org.galtafen.model.Dependent;

import app.activity.GaltafenActivityBase;

/**
 * Implements the report sick confirmation page that comes after reporting a person sick.
 */

public class ReportSickConfirmActivity extends GaltafenActivityBase
{
    public static final int DEFAULT_FLAG = 0;
    public TextView titleText = null;
    public TextView detailText = null;
    public ImageView iconView = null;
    public Button nextButton;

    public ReportSickConfirmActivity()
    {
        // Call the constructor of the super class
        super("ReportSickConfirmActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_report_sick_confirm);

        // Get references to views
        titleText = (TextView)findViewById(R.id.tvConfirmTitle);
        detailText = (TextView)findViewById(R.id.tvConfirmDetail);
        iconView = (ImageView)findViewById(R.id.ivTickCross);
        nextButton = (Button)findViewById(R.id.btnNext);

        // Show back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Check if we have questions for this sickness
        if (app.questionsPrompt != null)
        {
            // Update the action bar
            actionBar.hide();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_only, menu);
        return true;
    }

    @Override
    public final void onDestroy()
    {
        // Call in super for resource handling
        super.onDestroy();

        // Clean up variables when the activity is finished
        if (isFinishing())
        {
            // On finishing, clears the reported person and report and resets the app-wide absence
            // tracking, so the next report starts clean.
            app.state.setActiveGuidanceList(null);
            app.state.setActiveHealthReport(null);
            app.state.setActivePerson(null);

            // Reset global absence tracking variables
            app.hasPendingSync = false;
            app.absenceStatus = null;
            app.messagesLoaded = true;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Implemented as a custom back button
                finish();
                return true;
            default:
                // Else, let super handle it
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

        // Hide the next button
        nextButton.setVisibility(View.GONE);

        // Check if we have a pending sync and it failed
        if (app.hasPendingSync && app.absenceStatus == AbsencePostResponse.Status.FAILED)
        {
            // Notifying school failed
            String shortName = ((Dependent)app.state.getActivePerson()).school.shortName;
            String schoolEmail = "support@app.example";
            titleText.setText("Oops!");
            // The email link is passed as an HTML anchor format argument. The whole string is
            // rendered through Html.fromHtml.
            detailText.setText(Html.fromHtml(getString(R.string.rsca_error_notifying_school,
                    shortName,
                    app.state.getActivePerson().firstName,
                    "<a href=\"mailto:" + schoolEmail + "\">" + schoolEmail + "</a>")));
            this.iconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.big_cross));
        }
        else
        {
            // Set icon
            this.iconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.big_tick));

            // Set the title and detail based on whether we're reporting a child
            boolean isDependent = app.state.getActivePerson() instanceof Dependent;
            if (isDependent)
            {
                Dependent dependent = (Dependent)app.state.getActivePerson();

                // Set the title
                String titleString;
                // hasPendingSync separates an absence reported to a school from a plain post.
                if (app.hasPendingSync) titleString = "Thanks for reporting " + dependent.getNamePossessive() + " absence.";
                else titleString = "Thanks for posting!";

                // Check if the school was notified
                String detailString = "<p>";
                if (app.hasPendingSync)
                {
                    // Get the school short name
                    String shortName = dependent.school.shortName;

                    // Note if we notified the school or whether it is queued
                    String action = "have been notified";
                    // Status QUEUED gives "will be notified shortly". Any other non-failed status
                    // gives "have been notified".
                    if (app.absenceStatus == AbsencePostResponse.Status.QUEUED)
                    {
                        action = "will be notified shortly";
                    }

                    // Inform the user about the next steps
                    detailString += shortName + " " + action + ".</p><p>Please keep them posted each day "
                            + dependent.firstName + " is off school (we\u2019ll send you a reminder).</p>";
                }
                else if (dependent.school != null)
                {
                    // Notify the user that the school will be.
                    detailString += dependent.school.shortName + " will be notified shortly.</p>";
                }

                // Append recovery helpful text
                detailString += "<p>We hope " + dependent.firstName + " gets well soon.</p>";

                // Set title and detail
                titleText.setText(titleString);
                // Rendered as HTML so the paragraph tags display as separate paragraphs.
                detailText.setText(Html.fromHtml(detailString));
            }
            else
            {
                // Set for user
                titleText.setText("Thanks for posting!");
                detailText.setText("We hope you get well soon.");
            }

            // Show the next button
            if (app.questionsPrompt != null)
            {
                // The next step is offered only when a questions prompt follows this report.
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new ClickListener(this, 3));
            }
        }
    }
}
