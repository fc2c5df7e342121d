/*
 * Tests the sick-report screen against the test server. For each test the server's clock is fixed
 * at a local time in a school's time zone, so school days and absence cut-offs can be checked, and
 * an @After hook puts the system clock back. Helpers open the screen from the inbox with window
 * focus, type text at a cursor position and let the parse delay pass, and wait for queued
 * school-date checks. Others read stored reports, absences and consents, highlight spans and
 * suggestion rows. Some tests hold the server's lock, so the screen's state while an answer is
 * still pending can be checked.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.galtafen.model.Dependent;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReportSickTest extends AppTestCase {
    static final String FINE = "android.permission.ACCESS_FINE_LOCATION";

    @After
    public void resetClock() {
        server.setClock(Clock.systemDefaultZone());
    }

    /** The server's clock (school days and cut-offs) at this local time at the school. */
    static void schoolClock(String dateTime, String zone) {
        // The local time is placed in the zone and turned into an instant, and the fixed clock is
        // given that zone, so the server reads the same local time back.
        server.setClock(Clock.fixed(ZonedDateTime.of(LocalDateTime.parse(dateTime), ZoneId.of(zone)).toInstant(), ZoneId.of(zone)));
    }

    /** Waits until the school-date checks already sent have answered, so none lands after the next. */
    static void answered() {
        // The serial executor runs tasks one at a time in order, so once this empty task is done
        // every task queued before it has run; idle then lets their results reach the screen.
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        waitUntil(mark::isDone);
        idle();
    }

    /** Starts the screen as the system does, window focus included. */
    static ActivityController<ReportSickActivity> open(Intent intent) {
        ActivityController<ReportSickActivity> controller = launch(ReportSickActivity.class, intent);
        // Window focus is given explicitly because a test controller does not give it on its own.
        controller.windowFocusChanged(true);
        return controller;
    }

    /** Signs in and taps "report absence" in the inbox's sheet; returns the intent the inbox sends. */
    static Intent fromInbox(String email) {
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        inbox.findViewById(R.id.btnReportAbsence).performClick();
        return waitForStart(inbox, ReportSickActivity.class);
    }

    /** Types the text with the cursor at the given place and lets the parse delay pass. */
    static void type(ReportSickActivity screen, String text, int cursor) {
        screen.complaintsInput.requestFocus();
        screen.complaintsInput.setText(text);
        screen.complaintsInput.setSelection(cursor);
        // later(300) outlasts the longest parse delay, 250 ms, measured in
        // parseWaitsForTypingToStop.
        later(300);
    }

    /** What reached the server of this kind whose field has this value. */
    static List<JsonObject> stored(String kind, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : server.stored(kind)) {
            // Reports nest their fields under report, while other kinds are matched at the top
            // level; the object that matched is the one returned.
            JsonObject in = o.has("report") ? o.getAsJsonObject("report") : o;
            if (in.has(field) && in.get(field).getAsString().equals(value)) found.add(in);
        }
        return found;
    }

    static boolean highlighted(ReportSickActivity screen, int from, int to) {
        Spanned text = screen.complaintsInput.getText();
        // True only when a background-colour span covers exactly from to to; chickenpox, for
        // example, is highlighted over 0 to 10.
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            if (text.getSpanStart(span) == from && text.getSpanEnd(span) == to) return true;
        }
        return false;
    }

    static String row(ListAdapter adapter, int position, int textId) {
        // A row view is built fresh with a throwaway ListView as parent. A textId of 0 means the
        // row itself is the TextView.
        View view = adapter.getView(position, null, new ListView(app()));
        return ((TextView) (textId == 0 ? view : view.findViewById(textId))).getText().toString();
    }

    @Test
    public void childReportParsesGuidesAndTellsTheSchool() {
        String email = newEmail();
        String account = newAccount(email);
        String amy = server.addChild(account, "Amy Pond", "102");
        schoolClock("2031-03-03T08:00", "Europe/London"); // a Monday in term, before the 08:45 cut-off
        ReportSickActivity screen = open(fromInbox(email)).get();
        // The absence line names the school and today, since the clock is before that day's
        // cut-off.
        waitUntil(() -> text(screen, R.id.tvReportAbsence).equals("Tell St Mary's Amy will be off today?"));
        assertTrue(screen.reportAbsenceCheckBox.isEnabled() && screen.reportAbsenceCheckBox.isChecked());

        // The cursor is placed inside the word, at 3, which is where the suggestion popup for that
        // word opens.
        type(screen, "chickenpox", 3);
        waitUntil(() -> screen.suggestionPopup.isShowing());
        assertTrue(highlighted(screen, 0, 10));
        ListAdapter rows = screen.suggestionPopup.getListView().getAdapter();
        // The popup holds three rows: a question heading first, then the options, with rash at
        // position 1.
        assertEquals(3, rows.getCount());
        assertEquals("What are the symptoms?", row(rows, 0, 0));
        assertEquals("rash", row(rows, 1, 0));
        // Picking rash appends it in brackets, so "chickenpox (" is 12 characters and rash is
        // highlighted at 12 to 16 once it is parsed again.
        screen.suggestionPopup.performItemClick(1);
        assertEquals("chickenpox (rash)", screen.complaintsInput.getText().toString());
        later(300);
        waitUntil(() -> highlighted(screen, 12, 16));

        waitUntil(() -> screen.findViewById(R.id.rlGuidance).getVisibility() == View.VISIBLE);
        String guidance = "Amy should be kept off school until all the spots have crusted over, usually five days after the rash appears.";
        assertEquals(guidance, text(screen, R.id.tvSchoolGuidanceText));
        screen.findViewById(R.id.rlGuidance).performClick();
        ViewGuidanceActivity guide = launch(ViewGuidanceActivity.class, waitForStart(screen, ViewGuidanceActivity.class)).get();
        ListAdapter list = ((ListView) guide.findViewById(R.id.lvGuidance)).getAdapter();
        // The guidance list holds an intro row and then one row for the illness, with the same
        // text as on the report screen.
        assertEquals(2, list.getCount());
        assertTrue(row(list, 0, R.id.tvText).startsWith("This is a rough guide"));
        assertEquals("Chickenpox", row(list, 1, R.id.tvGuidanceIllness));
        assertEquals(guidance, row(list, 1, R.id.tvGuidanceFullText));

        screen.findViewById(R.id.btnPost).performClick();
        ReportSickConfirmActivity done = launch(ReportSickConfirmActivity.class, waitForStart(screen, ReportSickConfirmActivity.class)).get();
        JsonObject report = stored("reports", "dependentId", amy).get(0);
        assertEquals("chickenpox (rash)", report.get("text").getAsString());
        // The report keeps the edited text and two complaints, the illness and the symptom picked
        // from the popup.
        assertEquals(2, report.getAsJsonArray("complaints").size());
        JsonObject absence = stored("absences", "dependentId", amy).get(0);
        assertEquals("today", absence.get("dayOffSchool").getAsString());
        // The absence is tied to the report by the same illnessId and is stored as queued.
        assertEquals(report.get("illnessId"), absence.get("illnessId"));
        assertEquals("queued", absence.get("status").getAsString());
        assertEquals("Thanks for reporting Amy\u2019s absence.", text(done, R.id.tvConfirmTitle));
        assertTrue(text(done, R.id.tvConfirmDetail).startsWith("St Mary's will be notified shortly."));
        // Next is visible on success; it leads on to the questions that QuestionsTest follows.
        assertEquals(View.VISIBLE, done.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void userReportNamesThePlaceAndAsksConsent() {
        String email = newEmail();
        String account = newAccount(email);
        signIn(email, PASSWORD);
        ReportDetailActivity detail = ReportDetailTest.openFromDrawer(launch(InboxActivity.class).get(), "Rory Williams").get();
        detail.findViewById(R.id.tvIll).performClick();
        Intent intent = waitForStart(detail, ReportSickActivity.class);
        ActivityController<ReportSickActivity> controller;
        ReportSickActivity screen;
        synchronized (server) { // the server can't answer yet, so the consent is still being fetched
            controller = open(intent);
            screen = controller.get();
            screen.findViewById(R.id.btnPost).performClick();
            // Posting is refused with a toast while the account's consent is still unknown.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We\u2019re still retrieving your details"));
        }
        // Opening the screen for the account holder asks for fine location first.
        assertEquals(FINE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(FINE);
        // The permission's question covers the screen until it is answered; one listener follows the location.
        controller.pause();
        // Request code 1 with result 0, which is PackageManager.PERMISSION_GRANTED. The pause and
        // resume around it mirror the permission dialog covering the screen.
        screen.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {0});
        controller.resume();
        // Exactly one location listener must be registered after both the result and the resume,
        // so neither path adds a second one.
        assertEquals(1, shadowOf((LocationManager) app().getSystemService("location")).getLocationUpdateListeners().size());
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(51.45);
        fix.setLongitude(-2.59);
        fix.setAccuracy(20);
        // A GPS fix with 20 m accuracy, stamped with the current time, is fed to the shadow
        // location manager; the screen then shows the place name it resolves.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService("location")).simulateLocation(fix);
        waitUntil(() -> text(screen, R.id.tvLocationText).equals("Bristol"));
        assertEquals("Location Found", text(screen, R.id.tvLocationTitle));
        screen.findViewById(R.id.rlLocation).performClick();
        WhyLocationActivity why = launch(WhyLocationActivity.class, waitForStart(screen, WhyLocationActivity.class)).get();
        assertTrue(text(why, R.id.tvWhyLocationText).startsWith("We use your location"));

        type(screen, "headache", 8);
        waitUntil(() -> highlighted(screen, 0, 8)); // parsed: the complaint goes with the report
        screen.findViewById(R.id.btnPost).performClick();
        // With no consent on record, posting asks for consent first.
        assertTrue(dialogText().startsWith("Consent\nDo you consent to us processing your sick reports?"));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> stored("consents", "accountId", account).size() == 1);
        assertFalse(stored("consents", "accountId", account).get(0).get("given").getAsBoolean());
        // Declining stores a consent with given false and sends no report.
        assertTrue(stored("reports", "userId", account).isEmpty());

        screen.findViewById(R.id.btnPost).performClick();
        // Posting asks again, and accepting stores a second consent with given true before the
        // report is sent.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ReportSickConfirmActivity done = launch(ReportSickConfirmActivity.class, waitForStart(screen, ReportSickConfirmActivity.class)).get();
        assertTrue(stored("consents", "accountId", account).get(1).get("given").getAsBoolean());
        JsonObject report = stored("reports", "userId", account).get(0);
        // The report carries the place name found from the location.
        assertEquals("Bristol", report.getAsJsonObject("location").get("placeName").getAsString());
        assertEquals("1", report.getAsJsonArray("complaints").get(0).getAsJsonObject().get("complaintTypeId").getAsString());
        assertEquals("Thanks for posting!", text(done, R.id.tvConfirmTitle));
        assertEquals("We hope you get well soon.", text(done, R.id.tvConfirmDetail));
    }

    @Test
    public void parseWaitsForTypingToStop() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Pond", null);
        ReportSickActivity screen = open(fromInbox(email)).get();
        // settle lets the screen's opening work finish, so the spinner timings below start from a
        // quiet state.
        settle();
        View spinner = screen.findViewById(R.id.pbComplaint);
        synchronized (server) { // no answer can come back meanwhile
            screen.complaintsInput.setText("fev");
            later(50);
            screen.complaintsInput.setText("fever"); // typed while the first parse waits: 250 ms from here
            later(200);
            // 200 ms after the retype, still under the 250 ms wait, the parse has not started and
            // the spinner stays hidden.
            assertEquals(View.INVISIBLE, spinner.getVisibility());
            later(60);
            // At 260 ms the wait has passed and the parse is running; it can't finish while the
            // server's lock is held.
            assertEquals(View.VISIBLE, spinner.getVisibility());
        }
        waitUntil(() -> highlighted(screen, 0, 5) && spinner.getVisibility() == View.INVISIBLE);
        synchronized (server) {
            screen.complaintsInput.setText("fever and a cough"); // nothing pending: 100 ms
            later(90);
            // 90 ms is under the 100 ms delay used when no parse is pending.
            assertEquals(View.INVISIBLE, spinner.getVisibility());
            later(20);
            // At 110 ms the parse has started.
            assertEquals(View.VISIBLE, spinner.getVisibility());
        }
        // "fever and a " is 12 characters, so cough is highlighted at 12 to 17, next to fever at 0
        // to 5.
        waitUntil(() -> highlighted(screen, 0, 5) && highlighted(screen, 12, 17));

        type(screen, "a pain", 4); // a vague term: a more specific one replaces it
        ListAdapter rows = screen.suggestionAdapter;
        // A vague term opens a five-row popup headed by a request to be more specific.
        waitUntil(() -> screen.suggestionPopup.isShowing() && rows.getCount() == 5 && row(rows, 0, 0).equals("Can you be more specific?"));
        assertEquals("headache", row(rows, 1, 0));
        screen.suggestionPopup.performItemClick(1);
        // The chosen term replaces pain instead of being added in brackets.
        assertEquals("a headache", screen.complaintsInput.getText().toString());
    }

    @Test
    public void absenceFollowsTheSchoolAndItsCutOff() {
        String email = newEmail();
        String account = newAccount(email);
        String amy = server.addChild(account, "Amy Pond", "103");
        server.addChild(account, "Rory Pond", "104");
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        inbox.findViewById(R.id.btnReportAbsence).performClick();
        // With two children, report absence first opens a chooser for who the report is for.
        WhoReportForActivity who = launch(WhoReportForActivity.class, waitForStart(inbox, WhoReportForActivity.class)).get();
        ListView people = who.findViewById(R.id.lvWhoMain);
        waitUntil(() -> people.getAdapter().getCount() >= 2);

        // The second row is a child whose school does not take absence reports through the app.
        people.performItemClick(null, 1, 1);
        ActivityController<ReportSickActivity> rory = open(waitForStart(who, ReportSickActivity.class));
        assertEquals("Rory\u2019s school doesn't take absence reports through this app yet, so please contact the school directly.",
                text(rory.get(), R.id.tvReportAbsenceText));
        Dependent typed = (Dependent) app().state.getActivePerson();
        typed.school = null;
        // The active child is changed to a school typed in by hand that is not in the app;
        // resuming makes the screen read it again.
        typed.schoolIfNotOnGaltafen = "Bay School, Weston";
        rory.pause().resume();
        assertEquals("Rory\u2019s school isn't on this app yet, so please tell the school about the absence directly.",
                text(rory.get(), R.id.tvReportAbsenceText));
        // In both cases the absence checkbox is disabled.
        assertFalse(rory.get().reportAbsenceCheckBox.isEnabled());
        rory.get().finish();
        // The first report screen is destroyed in full before the next one opens from the chooser.
        rory.pause().stop().destroy();

        people.performItemClick(null, 0, 0);
        ActivityController<ReportSickActivity> controller = open(waitForStart(who, ReportSickActivity.class));
        ReportSickActivity screen = controller.get();
        // Each row holds a school-local time and the reason the screen must give for it.
        String[][] days = {
            {"2020-03-06T08:00", "It\u2019s too late to report absence for today."}, // a Friday, past its cut-off
            {"2031-03-09T08:00", "It\u2019s too early to report absence for tomorrow."}, // a Sunday, before its cut-off
            {"2031-03-08T08:00", "It\u2019s not a school day so you can\u2019t report absence today."}, // a Saturday
        };
        for (String[] day : days) {
            // Earlier date checks must answer before the clock moves, or a late answer could
            // overwrite the message for the next time.
            answered();
            schoolClock(day[0], "Europe/London");
            controller.pause().resume();
            // The cut-off is 10:00 at the school on that day, shown in the device's zone; a device
            // set to London time shows 10:00.
            String cutOff = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
                    .format(ZonedDateTime.of(LocalDateTime.parse(day[0]).withHour(10), ZoneId.of("Europe/London")));
            waitUntil(() -> text(screen, R.id.tvReportAbsenceText).equals(day[1] + " You need to report absence after " + cutOff + " the day before school."));
            assertEquals("Report Absence", text(screen, R.id.tvReportAbsence));
            // When absence can't be reported, the checkbox is both disabled and unticked.
            assertFalse(screen.reportAbsenceCheckBox.isEnabled() || screen.reportAbsenceCheckBox.isChecked());
        }
        answered();
        schoolClock("2020-03-02T08:00", "Europe/London"); // a Monday, past its cut-off
        controller.pause().resume();
        // On a Monday after the cut-off the absence offered is for tomorrow, and it is ticked
        // again.
        waitUntil(() -> text(screen, R.id.tvReportAbsence).equals("Tell Riverside Amy will be off tomorrow?"));
        assertTrue(screen.reportAbsenceCheckBox.isChecked());

        type(screen, "a sore throat", 13);
        screen.findViewById(R.id.rlReportAbsence).performClick(); // untick
        screen.findViewById(R.id.btnPost).performClick();
        // Posting with the box unticked asks first; the dialog text lists the title, the message
        // and both buttons, one per line.
        assertEquals("Absence Won\u2019t Be Reported\nYou haven\u2019t asked us to tell Riverside that Amy is off sick.\nGo Back\nContinue\n", dialogText());
        // Continue posts the report alone, so no absence is stored.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForStart(screen, ReportSickConfirmActivity.class);
        assertEquals(1, stored("reports", "dependentId", amy).size());
        assertTrue(stored("absences", "dependentId", amy).isEmpty());
    }

    @Test
    public void postIsCheckedFirstAndAFailedAbsenceShows() {
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "105");
        schoolClock("2031-03-03T07:00", "Europe/Zurich"); // a Monday in term, before the 08:00 cut-off
        Intent intent = fromInbox(email);
        ReportSickActivity screen;
        synchronized (server) { // the school dates can't come back yet
            screen = open(intent).get();
            // Until the school dates return, the line reads Checking School Dates and posting is
            // refused with a toast.
            assertEquals("Checking School Dates\u2026", text(screen, R.id.tvReportAbsenceText));
            screen.findViewById(R.id.btnPost).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry but you can\u2019t send a report until we\u2019ve checked the school term dates."));
        }
        waitUntil(() -> text(screen, R.id.tvReportAbsence).equals("Tell Lakeside Amy will be off today?"));

        type(screen, "   ", 3);
        screen.findViewById(R.id.btnPost).performClick();
        // Text that is only spaces counts as empty, so the symptom field shows an error and
        // nothing is posted.
        assertEquals("Enter Amy\u2019s symptoms", String.valueOf(screen.complaintsInput.getError()));

        type(screen, "a fever", 7);
        screen.findViewById(R.id.rlReportAbsence).performClick(); // untick
        screen.findViewById(R.id.btnPost).performClick();
        // Go Back closes the dialog and leaves the form as it was, so ticking the box again lets
        // the post go through.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE); // Go Back
        assertEquals("", dialogText());
        screen.findViewById(R.id.rlReportAbsence).performClick(); // tick again
        screen.findViewById(R.id.btnPost).performClick();
        ReportSickConfirmActivity done = launch(ReportSickConfirmActivity.class, waitForStart(screen, ReportSickConfirmActivity.class)).get();
        assertEquals(1, stored("reports", "dependentId", amy).size());
        // The server stores this absence as failed; the confirmation then shows Oops, names the
        // school and hides Next.
        assertEquals("failed", stored("absences", "dependentId", amy).get(0).get("status").getAsString());
        assertEquals("Oops!", text(done, R.id.tvConfirmTitle));
        assertTrue(text(done, R.id.tvConfirmDetail).startsWith("Sorry, something went wrong telling Lakeside that Amy is off sick."));
        assertEquals(View.GONE, done.findViewById(R.id.btnNext).getVisibility());
    }
}
