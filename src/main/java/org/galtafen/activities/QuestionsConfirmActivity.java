package org.galtafen.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import app.locale.ClickListener;

import org.galtafen.app.R;

import app.util.FieldErrors;

import app.activity.GaltafenActivityBase;

/**
 * Shows the questions prompt's finished caption and text once the questions are done.
 */
public class QuestionsConfirmActivity extends GaltafenActivityBase
{
    public QuestionsConfirmActivity()
    {
        // Call the constructor of the super class
        super("QuestionsConfirmActivity");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Check that we have a questions prompt
        if (app.questionsPrompt == null)
        {
            // Finish immediately
            finish();
            // Returns before setContentView, so no views are looked up without a prompt.
            return;
        }

        // Set activity layout
        setContentView(R.layout.activity_questions_confirm);

        // Get references to all the views
        TextView tvTitle = (TextView)findViewById(R.id.tvConfirmTitle);
        TextView tvDetail = (TextView)findViewById(R.id.tvConfirmDetail);
        Button btnHome = (Button)findViewById(R.id.btnHome);

        // Set caption and text from the questions prompt
        tvTitle.setText(app.questionsPrompt.finishedCaption);
        // This plain text is replaced straight away by the HTML-rendered version below.
        tvDetail.setText(app.questionsPrompt.finishedText);

        // Render detail text as HTML formatted text
        Spanned detailHtml = Html.fromHtml(app.questionsPrompt.finishedText);
        // Renders tags in finishedText as formatting. The movement method below then makes its
        // links clickable.
        tvDetail.setText(FieldErrors.formatHtml(detailHtml));

        // Make embedded links clickable
        tvDetail.setMovementMethod(LinkMovementMethod.getInstance());

        // Add listener for the home button
        btnHome.setOnClickListener(new ClickListener(this, 7));

        // Update the action bar
        getSupportActionBar().hide();
    }

    @Override
    public final void onResume()
    {
        // Call in super to resume task
        super.onResume();

        // Redirect to login if required
        app.redirectIfLoggedOut(this);
    }
}
