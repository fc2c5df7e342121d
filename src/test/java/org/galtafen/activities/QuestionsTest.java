/*
 * Tests the research-questions flow that follows a sick report. A helper takes a fresh account
 * through reporting its child ill and tapping Next on the confirmation; each test then answers,
 * skips or declines the questions. It checks the answer sets the test server stored under the
 * app's current prompt id. Small helpers read the answer rows, their labels and JSON string
 * arrays, so the options shown on screen can be compared with the ids that were sent. The prompt
 * is held on the app and cleared when the flow ends, and the tests check that as well.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class QuestionsTest extends AppTestCase {

    /** Reports the user's child ill and taps "Next" on the confirmation, as a user does; returns the questions. */
    static ActivityController<QuestionsActivity> questionsAfterReport(String email) {
        server.addChild(newAccount(email), "Amy Pond", null);
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        inbox.findViewById(R.id.btnReportAbsence).performClick();
        ReportSickActivity report = launch(ReportSickActivity.class, waitForStart(inbox, ReportSickActivity.class)).get();
        // The symptom text is set on the field directly, since this test only needs a report to be
        // posted and not the parsing.
        report.complaintsInput.setText("a cough");
        report.findViewById(R.id.btnPost).performClick();
        ReportSickConfirmActivity done = launch(ReportSickConfirmActivity.class, waitForStart(report, ReportSickConfirmActivity.class)).get();
        done.findViewById(R.id.btnNext).performClick();
        // The controller is returned rather than the activity, so a caller can recreate the
        // screen; idle lets the first question be drawn before any assertion.
        ActivityController<QuestionsActivity> questions = launch(QuestionsActivity.class, waitForStart(done, QuestionsActivity.class));
        idle();
        return questions;
    }

    /**
     * Each tap is followed by idle, so the next question is on screen before the caller's
     * assertions run.
     */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The answer rows of a list question, in the order shown. */
    static List<View> rows(Activity screen) {
        // The answer rows share a parent with the note text. Only children that contain a tick
        // view count, so the note and the other children are skipped, and the list keeps the
        // on-screen order.
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.tvNote).getParent();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ivTick) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String label(View row) {
        return text(row, R.id.tvQuestion);
    }

    static List<JsonObject> answersTo(String promptId) {
        List<JsonObject> found = new ArrayList<>();
        // Collects every stored set for the prompt in stored order. A second set appears when the
        // questions are answered again, as in the declining test.
        for (JsonObject set : server.stored("answers")) if (set.get("questionsPromptId").getAsString().equals(promptId)) found.add(set);
        return found;
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        // Turns a JSON array of strings into a List, so it can be compared with List.of.
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    @Test
    public void answersAreSentAndConfirmed() {
        QuestionsActivity screen = questionsAfterReport(newEmail()).get();
        // The prompt id is read now because the app clears the prompt once the confirmation
        // closes.
        String prompt = app().questionsPrompt.id;
        assertEquals("Help Research", text(screen, R.id.tvHeader));
        assertEquals("Would you answer a few questions about this illness?", text(screen, R.id.tvQuestion));
        assertEquals("I Agree", text(screen, R.id.btnNext));
        assertEquals("No Thanks", text(screen, R.id.btnSkip));
        LinearLayout logos = screen.findViewById(R.id.imagesContainer);
        assertEquals(2, logos.getChildCount());
        // The two logos load asynchronously, so the test waits until both image views hold a
        // drawable.
        waitUntil(() -> ((ImageView) logos.getChildAt(0)).getDrawable() != null && ((ImageView) logos.getChildAt(1)).getDrawable() != null);
        tap(screen, R.id.btnNext);
        // Back and agreeing again keeps one answer.
        screen.onBackPressed();
        idle();
        tap(screen, R.id.btnNext);

        assertEquals("Have you seen a doctor about this?", text(screen, R.id.tvQuestion));
        // On this required question Next stays disabled until an option is chosen, and skip is
        // hidden.
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnSkip).getVisibility());
        assertEquals("No", text(screen, R.id.tvRight));
        tap(screen, R.id.tvRight);
        assertTrue(screen.findViewById(R.id.btnNext).isEnabled());
        tap(screen, R.id.btnNext);

        assertEquals("Which of these have there been?", text(screen, R.id.tvQuestion));
        assertEquals("Tick all that apply.", text(screen, R.id.tvNote));
        // Going back returns to the previous question with its choice kept, so Next is enabled
        // again without a new tap.
        screen.onBackPressed();
        idle();
        assertEquals("Have you seen a doctor about this?", text(screen, R.id.tvQuestion));
        assertTrue(screen.findViewById(R.id.btnNext).isEnabled());
        tap(screen, R.id.btnNext);

        List<View> rows = rows(screen);
        List<String> shown = new ArrayList<>();
        // The expected option ids come from the shown labels, lower-cased with a q-symptoms-
        // prefix, in screen order; the same list must come back as optionIdOrder.
        for (View row : rows) shown.add("q-symptoms-" + label(row).toLowerCase());
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        // The fourth row and then the second are ticked, so selectedOptionIds must list shown[3]
        // before shown[1], in tap order. The first row stays unticked.
        rows.get(3).performClick();
        rows.get(1).performClick();
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.ivTick).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.ivTick).getVisibility());
        tap(screen, R.id.btnNext);

        assertEquals("How long has this lasted so far?", text(screen, R.id.tvQuestion));
        assertEquals("Finish", text(screen, R.id.btnNext));
        NumberPicker picker = screen.findViewById(R.id.picker);
        // The picker starts on index 0, shown as 1 day, and index 3 reads 3 days. Next stays
        // disabled until the wheel itself moves.
        assertEquals("1 day", picker.getDisplayedValues()[picker.getValue()]);
        assertEquals("3 days", picker.getDisplayedValues()[3]);
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        // the wheel comes to rest on "3 days"
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, 3), ClassParameter.from(boolean.class, true));
        screen.findViewById(R.id.btnNext).performClick();

        QuestionsConfirmActivity done = launch(QuestionsConfirmActivity.class, waitForStart(screen, QuestionsConfirmActivity.class)).get();
        // The single stored set holds one answer per question, four in all, in question order with
        // the consent first.
        JsonObject set = answersTo(prompt).get(0);
        assertTrue(set.get("isComplete").getAsBoolean());
        JsonArray answers = set.getAsJsonArray("answers");
        assertEquals(4, answers.size());
        assertEquals(List.of("q-consent-yes"), strings(answers.get(0).getAsJsonObject().getAsJsonArray("selectedOptionIds")));
        assertEquals(List.of("q-doctor-no"), strings(answers.get(1).getAsJsonObject().getAsJsonArray("selectedOptionIds")));
        JsonObject symptoms = answers.get(2).getAsJsonObject();
        assertEquals(List.of(shown.get(3), shown.get(1)), strings(symptoms.getAsJsonArray("selectedOptionIds")));
        assertEquals(shown, strings(symptoms.getAsJsonArray("optionIdOrder")));
        // The duration answer is sent as the picker index, here 3, and not as the label.
        assertEquals(List.of("3"), strings(answers.get(3).getAsJsonObject().getAsJsonArray("selectedOptionIds")));

        assertEquals("Thank You!", text(done, R.id.tvConfirmTitle));
        assertTrue(text(done, R.id.tvConfirmDetail).startsWith("Your answers help us understand how illness spreads in schools."));
        done.findViewById(R.id.btnHome).performClick();
        assertTrue(done.isFinishing());
        // Closing the confirmation clears the prompt on the app.
        assertNull(app().questionsPrompt);
    }

    @Test
    public void skippingTheLastQuestionFinishesAndDecliningEnds() {
        QuestionsActivity screen = questionsAfterReport(newEmail()).get();
        String prompt = app().questionsPrompt.id;
        tap(screen, R.id.btnNext);
        // tvLeft answers the doctor question, which enables Next.
        tap(screen, R.id.tvLeft);
        tap(screen, R.id.btnNext);
        // The symptom list can be skipped, so its skip button is visible, unlike on the required
        // doctor question.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSkip).getVisibility());
        tap(screen, R.id.btnSkip);
        assertEquals("How long has this lasted so far?", text(screen, R.id.tvQuestion));
        assertEquals("Skip this question and finish", text(screen, R.id.btnSkip));
        // On the last question, skip also finishes and sends a complete set.
        tap(screen, R.id.btnSkip);
        waitForStart(screen, QuestionsConfirmActivity.class);
        JsonObject set = answersTo(prompt).get(0);
        assertTrue(set.get("isComplete").getAsBoolean());
        assertEquals(4, set.getAsJsonArray("answers").size());
        // The skipped question still sends an entry, with an empty selectedOptionIds, so the set
        // keeps four answers.
        assertEquals(0, set.getAsJsonArray("answers").get(3).getAsJsonObject().getAsJsonArray("selectedOptionIds").size());

        // The questions again (the prompt is kept until its confirmation closes): agreeing, going back and
        // declining the consent ends them with the refusal alone.
        QuestionsActivity again = launch(QuestionsActivity.class, new Intent(app(), QuestionsActivity.class)).get();
        idle();
        tap(again, R.id.btnNext);
        again.onBackPressed();
        idle();
        // On the consent page the skip button declines, even after agreeing once and going back.
        tap(again, R.id.btnSkip);
        assertTrue(again.isFinishing());
        assertNull(app().questionsPrompt);
        // The declined set is stored after the screen finishes, so the test waits until the prompt
        // has two sets.
        waitUntil(() -> answersTo(prompt).size() == 2);
        JsonObject declined = answersTo(prompt).get(1);
        assertFalse(declined.get("isComplete").getAsBoolean());
        assertEquals(List.of("q-consent-no"), strings(declined.getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonArray("selectedOptionIds")));
    }

    @Test
    public void questionsBackAfterTheProcessEndedCloseWithoutTheirPrompt() {
        ActivityController<QuestionsActivity> questions = questionsAfterReport(newEmail());
        tap(questions.get(), R.id.btnNext);
        // The process ends behind the screen: the screen and its question come back, the prompt doesn't.
        app().questionsPrompt = null;
        // recreate rebuilds the activity as after a process restart; with no prompt on the app the
        // screen finishes itself instead of showing the question.
        assertTrue(questions.recreate().get().isFinishing());
    }
}
