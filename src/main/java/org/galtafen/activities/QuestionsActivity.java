package org.galtafen.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import app.inbox.QuestionsCallback;
import app.inbox.QuestionsFragment;

import app.data.ApiRequest;

import java.util.ArrayList;

import org.galtafen.app.R;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.questions.Answer;
import org.galtafen.model.questions.AnswerOption;
import org.galtafen.model.questions.AnswerSet;
import org.galtafen.model.questions.ChoiceQuestion;
import org.galtafen.model.questions.Question;

import app.activity.QuestionsResultTask;
import app.activity.GaltafenActivityBase;

/**
 * Implements the questions activity which asks the user questions
 * and submits the answers to the server.
 */

public class QuestionsActivity extends GaltafenActivityBase implements QuestionsCallback
{
    /**
     * The ID of the current question being shown.
     */
    public String currentQuestionId;

    public QuestionsActivity()
    {
        // Call the constructor of the super class
        super("QuestionsActivity");
    }

    /**
     * Back steps to the previous question. Only when the first question is showing does it close
     * the activity.
     */
    @Override
    public final void onBackPressed()
    {
        // Navigate page to previous question
        if (!popQuestion())
        {
            // Close the activity
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_questions);

        // Determine which question to initially show
        Fragment initialFragment;
        // On a fresh start the first question comes from the shared questions prompt. If the
        // prompt or its question list is missing or empty, the activity closes before any fragment
        // is added.
        if (savedInstanceState == null)
        {
            // Check the questions prompt exists and we have questions
            if (app.questionsPrompt == null
                    || app.questionsPrompt.questions == null
                    || app.questionsPrompt.questions.size() == 0)
            {
                // Error, finish activity
                finish();
                // Without this return, get(0) below would throw on an empty list.
                return;
            }

            // Get the first question ID
            String firstQuestionId = app.questionsPrompt.questions.get(0).id;
            currentQuestionId = firstQuestionId;

            // Create the first question fragment
            initialFragment = new QuestionsFragment();
            // The question ID is passed as a fragment argument so the fragment can be rebuilt for
            // the same question.
            Bundle args = new Bundle();
            args.putString("ARG_QUESTION_ID", firstQuestionId);
            initialFragment.setArguments(args);
        }
        else
        {
            // Retrieve question ID from previous state
            currentQuestionId = savedInstanceState.getString("STATE_QUESTION_ID");
            // After re-creation the fragment is found by its tag, which is the question ID it was
            // added with.
            initialFragment = getSupportFragmentManager().findFragmentByTag(currentQuestionId);
        }

        // Add initial fragment to activity
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The question ID is both the fragment tag and the back stack entry name. submitAnswers
        // and popQuestion read it back from the back stack entries.
        transaction.replace(R.id.activity_root_questions, initialFragment, currentQuestionId);
        // Only a first-time add records a back stack entry. On restore no new entry is added.
        if (savedInstanceState == null)
        {
            // Add to back stack so we can navigate
            transaction.addToBackStack(currentQuestionId);
        }
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // With no previous question to pop, this falls through to the default branch.
            case android.R.id.home:
                // Navigate page to previous question
                if (popQuestion())
                {
                    return true;
                }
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

        // Redirect to login if required
        app.redirectIfLoggedOut(this);
    }

    /**
     * Saved so onCreate can find the current question's fragment by its tag.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Store the current question ID for re-creation
        outState.putString("STATE_QUESTION_ID", currentQuestionId);

        // Save instance state in super
        super.onSaveInstanceState(outState);
    }

    /**
     * Each question is pushed as a new back stack entry named after its ID. The back stack
     * therefore lists the questions shown, oldest first.
     */
    public final void showQuestion(String questionId)
    {
        // Set the current question ID
        this.currentQuestionId = questionId;

        // Replace the current question fragment with a different one
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment newFragment = new QuestionsFragment();
        Bundle args = new Bundle();
        args.putString("ARG_QUESTION_ID", questionId);
        newFragment.setArguments(args);
        // Forward moves slide in from the right. The pop pair slides the opposite way when going
        // back.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.activity_root_questions, newFragment, currentQuestionId);
        transaction.addToBackStack(currentQuestionId); // Add to back stack
        transaction.commit();
    }

    /**
     * Builds one answer per question fragment on the back stack, in back stack order, and posts
     * them all in one request. Back stack entries whose fragment is not a QuestionsFragment are
     * skipped.
     */
    public final void submitAnswers(boolean isComplete, QuestionsFragment currentFragment)
    {
        // Create a list of all the answers
        ArrayList<Answer> answers = new ArrayList<Answer>();
        FragmentManager fm = getSupportFragmentManager();
        // Each entry's name is a question ID, which is used as the tag to look up its fragment.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
        {
            // Cast fragment to QuestionFragment
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (f instanceof QuestionsFragment)
            {
                QuestionsFragment qFragment = (QuestionsFragment) f;

                // Create an answer object
                Answer answer = new Answer();
                answer.questionId = qFragment.question.id;
                answer.selectedOptionIds = qFragment.selectedIds;

                // Check for answer option shuffling
                Question question = qFragment.question;
                // For shuffled choice questions, the order of cq.options at submit time is sent.
                // For example, options with IDs c, a, b in that order give optionIdOrder [c, a,
                // b].
                if (question instanceof ChoiceQuestion
                        && ((ChoiceQuestion)question).isShuffled)
                {
                    ChoiceQuestion cq = (ChoiceQuestion)question;

                    // Form the option array
                    ArrayList<String> optionIdOrder = new ArrayList<String>(cq.options.size());
                    for (AnswerOption ao : cq.options)
                    {
                        optionIdOrder.add(ao.id);
                    }

                    // Set the option ID order in the answer object
                    answer.optionIdOrder = optionIdOrder;
                }

                answers.add(answer);
            }
        }

        // Create the answer set object
        AnswerSet answerSet = new AnswerSet();
        // app.questionsPrompt must still be set here. For incomplete sets it is cleared only after
        // the request has been started.
        answerSet.questionsPromptId = app.questionsPrompt.id;
        answerSet.isComplete = isComplete;
        answerSet.answers = answers;

        // Send a POST request with the answers
        Uri uri = Uri.parse("https://app.example/api/questions/answers");
        ApiRequest request = new ApiRequest(uri, ServerResponse.class, answerSet);

        // Only cache complete answer sets
        request.shouldCache = isComplete;

        // Execute the API request and query result
        QuestionsResultTask task =
                new QuestionsResultTask(this, this, isComplete, currentFragment);
        task.execute(request);

        // If the questions were not completed
        if (!isComplete)
        {
            // Clear the questions prompt and finish the activity
            app.questionsPrompt = null;
            finish();
        }
    }

    /**
     * Returns false when at most one question is on the back stack, and callers then close or
     * defer to super. Otherwise currentQuestionId is set to the entry below the top before the pop
     * is queued. For example, entries [q1, q2, q3] make it q2.
     */
    public final boolean popQuestion()
    {
        // Fetch the fragment manager
        FragmentManager fm = getSupportFragmentManager();

        // Check that we have a previous question to display
        if (fm.getBackStackEntryCount() > 1)
        {
            // Set current question ID
            currentQuestionId = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();

            // Navigate page to previous question
            fm.popBackStack();

            // Return true
            return true;
        }
        else
        {
            return false;
        }
    }
}
