/*
 * Tests the person detail screen opened from the inbox's people drawer: marking a child better,
 * removing a child, and editing a child or the signed-in user through the add-child form. Helpers
 * find the drawer fragment, tap a person's row by name and return the controller of the detail
 * screen it starts, so tests can pause and resume it to see refreshed data. Results are checked on
 * the test server, through stored records, a sign-in from another device or AddChildTest's
 * children list. They are also checked in the app state and in the drawer after the inbox resumes.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.inbox.DrawerFragment;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.galtafen.model.Person;
import org.galtafen.model.SickReport;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class ReportDetailTest extends AppTestCase {

    static DrawerFragment drawer(InboxActivity inbox) {
        // The drawer is the fragment placed in the inbox's people_frame container.
        return (DrawerFragment) inbox.getSupportFragmentManager().findFragmentById(R.id.people_frame);
    }

    static boolean drawerShows(InboxActivity inbox, String name) {
        // The drawer's items are Person objects, matched here by full name.
        for (Object person : drawer(inbox).items) if (((Person) person).fullName.equals(name)) return true;
        return false;
    }

    /** Taps the person's row in the inbox's people drawer and opens the report detail it starts. */
    static ActivityController<ReportDetailActivity> openFromDrawer(InboxActivity inbox, String name) {
        DrawerFragment drawer = drawer(inbox);
        int position = -1;
        // The position stays -1 when no name matches, and with duplicate names the last match
        // wins.
        for (int i = 0; i < drawer.items.size(); i++) if (((Person) drawer.items.get(i)).fullName.equals(name)) position = i;
        // The row is clicked through the list's shadow, so the list's item-click listener runs as
        // on a real tap.
        shadowOf(drawer.listView).performItemClick(position);
        return launch(ReportDetailActivity.class, waitForStart(inbox, ReportDetailActivity.class));
    }

    /** The user reports the child sick on another device; returns the report's id. */
    static String reportSick(String email, String childId) {
        // The request is made as another device of the same account, so the report exists on the
        // server without this app's screens; the id from the reply is returned.
        String answer = otherDevice(email, "POST", "api/sickreport", "{\"dependentId\":\"" + childId + "\",\"text\":\"chickenpox\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("id").getAsString();
    }

    static boolean removeOffered(ReportDetailActivity screen) {
        // A fresh menu is filled by the activity's own onCreateOptionsMenu, so the visibility it
        // sets on menu_remove can be read directly.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_remove).isVisible();
    }

    /** A child still ill: "better" tells the server and closes; then the child is fine and can be ill again. */
    @Test
    public void aChildIllIsMarkedBetter() {
        String email = newEmail();
        String account = newAccount(email);
        String amy = server.addChild(account, "Amy Pond", "103");
        // The report is made before sign-in, so the child is loaded as ill and the detail offers
        // the still-ill wording.
        reportSick(email, amy);
        signIn(email, PASSWORD);
        ActivityController<InboxActivity> inbox = launch(InboxActivity.class);
        ReportDetailActivity detail = openFromDrawer(inbox.get(), "Amy Pond").get();
        assertEquals("Amy Pond", text(detail, R.id.tvFullName));
        assertEquals("Riverside Academy", text(detail, R.id.tvSchool));
        assertEquals("They’re better", text(detail, R.id.tvBetter));
        assertEquals("They’re still ill", text(detail, R.id.tvIll));

        detail.findViewById(R.id.tvBetter).performClick();
        waitUntil(detail::isFinishing);
        // Stored reports wrap their fields in a report object; the test looks for one on this
        // child that carries reportedBetter.
        assertTrue(server.stored("reports").stream().map(stored -> stored.getAsJsonObject("report"))
                .anyMatch(report -> report.has("dependentId") && report.get("dependentId").getAsString().equals(amy) && report.has("reportedBetter")));

        // Pausing and resuming the inbox makes it reload the reports, after which the better list
        // holds exactly one entry.
        inbox.pause().resume();
        waitUntil(() -> app().state.getCurrentReports().better.size() == 1);
        ReportDetailActivity again = openFromDrawer(inbox.get(), "Amy Pond").get();
        assertEquals("They’re fine", text(again, R.id.tvBetter));
        assertEquals("They’re ill again", text(again, R.id.tvIll));

        // Choosing ill again makes the child the active person with a new SickReport, starts the
        // report screen and closes the detail.
        again.findViewById(R.id.tvIll).performClick();
        waitForStart(again, ReportSickActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(amy, app().state.getActivePerson().id);
        assertTrue(app().state.getActiveHealthReport() instanceof SickReport);
    }

    /** Remove (children only) asks first, then the child is gone from the server and the drawer. */
    @Test
    public void aChildIsRemoved() {
        String email = newEmail();
        String account = newAccount(email);
        server.addChild(account, "Amy Pond", null);
        server.addChild(account, "Mels Pond", null);
        signIn(email, PASSWORD);
        ActivityController<InboxActivity> inbox = launch(InboxActivity.class);
        // The account holder's own entry never offers remove; remove is for children only.
        ReportDetailActivity self = openFromDrawer(inbox.get(), "Rory Williams").get();
        assertFalse(removeOffered(self));
        self.finish();

        ReportDetailActivity detail = openFromDrawer(inbox.get(), "Mels Pond").get();
        assertTrue(removeOffered(detail));
        // Remove first opens a confirmation naming the child; nothing changes on the server until
        // its positive button is pressed.
        shadowOf(detail).clickMenuItem(R.id.menu_remove);
        assertTrue(dialogText().contains("Mels Pond will be removed from your list of children."));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(detail::isFinishing);
        // Of the two children added, one is left on the server.
        assertEquals(1, AddChildTest.children(account).size());

        inbox.pause().resume();
        // The drawer refreshes only after the inbox resumes, so the test waits until the removed
        // child drops out of it.
        waitUntil(() -> !drawerShows(inbox.get(), "Mels Pond"));
        assertTrue(drawerShows(inbox.get(), "Amy Pond"));
    }

    /** Edit from the detail: the form comes filled; a new name and no school reach the server, the detail and the drawer. */
    @Test
    public void aChildIsEdited() {
        String email = newEmail();
        String account = newAccount(email);
        server.addChild(account, "Amy Pond", "102");
        signIn(email, PASSWORD);
        ActivityController<InboxActivity> inbox = launch(InboxActivity.class);
        ActivityController<ReportDetailActivity> detail = openFromDrawer(inbox.get(), "Amy Pond");
        detail.get().findViewById(R.id.tvEditDetails).performClick();
        AddChildActivity form = launch(AddChildActivity.class, waitForStart(detail.get(), AddChildActivity.class)).get();
        EditText name = form.findViewById(R.id.etName), school = form.findViewById(R.id.etSchool);
        // The form opens filled with the child's current name and school, and the consent block is
        // hidden because consent was given when the child was added.
        assertEquals("Amy Pond", name.getText().toString());
        assertEquals("St Mary's CE Primary School, Bath", school.getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.llConsent).getVisibility());

        name.setText("Amelia Pond");
        // Ticking the not-at-school box empties the school field and disables it.
        form.findViewById(R.id.cbAtSchool).performClick();
        assertEquals("", school.getText().toString());
        assertFalse(school.isEnabled());
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitUntil(form::isFinishing);
        JsonObject child = AddChildTest.children(account).get(0);
        assertEquals("Amelia Pond", child.get("fullName").getAsString());
        // The first name is taken from the new full name, so Amelia Pond gives Amelia.
        assertEquals("Amelia", child.get("firstName").getAsString());
        // Gson's get returns null for a missing member, so this checks that the child no longer
        // has a schoolId at all.
        assertTrue(child.get("schoolId") == null);
        // The child keeps the consent given when added, so reporting them ill doesn't ask again.
        assertTrue(app().state.getActivePerson().consentGiven);

        // Resuming the detail makes it show the new name and Not at school without reopening it.
        detail.pause().resume();
        assertEquals("Amelia Pond", text(detail.get(), R.id.tvFullName));
        assertEquals("Not at school", text(detail.get(), R.id.tvSchool));
        detail.get().finish();
        inbox.pause().resume();
        waitUntil(() -> drawerShows(inbox.get(), "Amelia Pond"));
    }

    /** The user's own detail (no school, no remove) and editing oneself through api/user/update. */
    @Test
    public void theUserEditsThemself() {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD);
        ActivityController<InboxActivity> inbox = launch(InboxActivity.class);
        ActivityController<ReportDetailActivity> detail = openFromDrawer(inbox.get(), "Rory Williams");
        // For the account holder the title reads You and the school row is hidden.
        assertEquals("You", detail.get().getTitle().toString());
        assertEquals(View.GONE, detail.get().findViewById(R.id.tvSchool).getVisibility());
        assertEquals("I’m fine", text(detail.get(), R.id.tvBetter));
        assertEquals("I’m ill", text(detail.get(), R.id.tvIll));

        shadowOf(detail.get()).clickMenuItem(R.id.menu_edit);
        AddChildActivity form = launch(AddChildActivity.class, waitForStart(detail.get(), AddChildActivity.class)).get();
        // The edit form hides the whole school section for the account holder.
        assertEquals(View.GONE, form.findViewById(R.id.llSchool).getVisibility());
        EditText name = form.findViewById(R.id.etName);
        assertEquals("Rory Williams", name.getText().toString());
        name.setText("Rory Arthur Williams");
        ((Spinner) form.findViewById(R.id.spGender)).setSelection(2);
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitUntil(form::isFinishing);
        // A fresh sign-in from another device returns userInfo, so the check reads the server's
        // copy rather than the app's.
        JsonObject user = JsonParser.parseString(otherDevice(email, "POST", "api/session/signin", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}")).getAsJsonObject().getAsJsonObject("userInfo");
        assertEquals("Rory Arthur Williams", user.get("fullName").getAsString());
        assertEquals("m", user.get("gender").getAsString());

        detail.pause().resume();
        assertEquals("Rory Arthur Williams", text(detail.get(), R.id.tvFullName));
        assertEquals("You", detail.get().getTitle().toString());
        detail.get().finish();
        inbox.pause().resume();
        waitUntil(() -> drawerShows(inbox.get(), "Rory Arthur Williams"));
    }
}
