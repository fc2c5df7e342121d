/*
 * Drives the add-child form as a user would and checks which children the test server stores. The
 * helpers read an account's stored children, a field's error text and a list row's text, pick a
 * date through the dialog, and trigger the add menu item. The tests cover four cases: a school
 * found by search followed by "Add Another", field checks that stop sending, a school typed by
 * hand, and the eighth child closing the screen.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddChildTest extends AppTestCase {

    /** The children the server keeps for the account. */
    static List<JsonObject> children(String accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : server.stored("children")) {
            // Only children of this account that are not marked removed are counted, and each is
            // returned as its nested "child" object.
            if (o.get("accountId").getAsString().equals(accountId) && !o.get("removed").getAsBoolean()) list.add(o.getAsJsonObject("child"));
        }
        return list;
    }

    static String error(AddChildActivity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Returns null when the field shows no error, so assertNull means the check passed.
        return error == null ? null : error.toString();
    }

    /** Picks a date in the form's date picker as a user does. */
    static void pickDate(AddChildActivity screen, Calendar date) {
        screen.findViewById(R.id.etDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month comes from Calendar.MONTH, which is zero-based, as DatePickerDialog.updateDate
        // expects.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String rowText(ListView list, int position) {
        // Builds a new row view from the adapter, so the text can be read whether or not the list
        // has been laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvText)).getText().toString();
    }

    static void add(AddChildActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_add_child);
    }

    /** From the inbox's add button: name, a school found by search, gender, consent; "Add Another" empties the form. */
    @Test
    public void addsAChildWithASchoolFoundBySearch() {
        String email = newEmail();
        String account = newAccount(email);
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        inbox.findViewById(R.id.btnAddChild).performClick();
        // The intent the inbox started is passed to launch, so the form receives what the inbox
        // sent it.
        ActivityController<AddChildActivity> form = launch(AddChildActivity.class, waitForStart(inbox, AddChildActivity.class));
        AddChildActivity screen = form.get();
        ((EditText) screen.findViewById(R.id.etName)).setText("Amy Pond");
        screen.findViewById(R.id.etSchool).performClick();
        SchoolSearchActivity search = launch(SchoolSearchActivity.class, waitForStart(screen, SchoolSearchActivity.class)).get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("bristol");
        ListView list = search.findViewById(R.id.lvSchools);
        // "bristol" gives two schools plus a last row, "Can't find your school?", at position 2.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Riverside Academy", rowText(list, 1));
        assertEquals("Can't find your school?", rowText(list, 2));
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());

        // Pausing and resuming brings the form back to the front after the search screen finishes,
        // and the picked school then shows with its town.
        form.pause().resume();
        assertEquals("Oakfield Primary School, Bristol", ((EditText) screen.findViewById(R.id.etSchool)).getText().toString());
        ((Spinner) screen.findViewById(R.id.spGender)).setSelection(2);
        screen.findViewById(R.id.cbConsent).performClick();
        add(screen);
        waitUntil(() -> dialogText().contains("Success!"));

        JsonObject child = children(account).get(0);
        assertEquals("Amy Pond", child.get("fullName").getAsString());
        // The stored value is the picked school's id, not its display text.
        assertEquals("101", child.get("schoolId").getAsString());
        assertEquals("m", child.get("gender").getAsString());
        assertTrue(child.get("consentGiven").getAsBoolean());

        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Name, school and consent are all cleared, so the second child has to supply them again.
        assertEquals("", ((EditText) screen.findViewById(R.id.etName)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.etSchool)).getText().toString());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbConsent)).isChecked());
        ((EditText) screen.findViewById(R.id.etName)).setText("Rose Pond");
        screen.findViewById(R.id.cbConsent).performClick();
        add(screen);
        assertEquals("Please select a school", error(screen, R.id.etSchool));

        // Ticking cbAtSchool removes the need for a school, so this child is sent and stored with
        // no schoolId.
        screen.findViewById(R.id.cbAtSchool).performClick();
        add(screen);
        waitUntil(() -> children(account).size() == 2);
        waitUntil(() -> dialogText().contains("Success!"));
        // The negative button closes the form instead of clearing it, and the user stays signed
        // in.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertNull(children(account).get(1).get("schoolId"));
        assertTrue(app().loggedIn);
    }

    /** Name, school, date of birth and consent are checked on the phone; nothing is sent while one fails. */
    @Test
    public void checksEachFieldBeforeSending() {
        String email = newEmail();
        String account = newAccount(email);
        signIn(email, PASSWORD);
        AddChildActivity screen = launch(AddChildActivity.class).get();
        ((EditText) screen.findViewById(R.id.etName)).setText("Amy");
        add(screen);
        // "Amy" alone is not a full name, and the empty school and unticked consent each show
        // their own error at the same time.
        assertEquals("Must be full name!", error(screen, R.id.etName));
        assertEquals("Please select a school", error(screen, R.id.etSchool));
        assertEquals("Consent is required", error(screen, R.id.cbConsent));

        // Two days ahead, the date is in the future. Going back 152 years makes the child nearly
        // 152, which is too old. Going forward 145 years leaves the child almost seven, which
        // passes.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(screen, date);
        assertEquals("Date cannot be in the future!", error(screen, R.id.etDob));
        date.add(Calendar.YEAR, -152);
        pickDate(screen, date);
        assertEquals("Too Old", error(screen, R.id.etDob));
        date.add(Calendar.YEAR, 145);
        pickDate(screen, date);
        assertNull(error(screen, R.id.etDob));

        // Consent the only error left: the form scrolls down to it.
        ((EditText) screen.findViewById(R.id.etName)).setText("Amy Pond");
        // With cbAtSchool ticked, consent is the only failing field.
        screen.findViewById(R.id.cbAtSchool).performClick();
        add(screen);
        settle();
        assertNull(error(screen, R.id.etName));
        assertEquals("Consent is required", error(screen, R.id.cbConsent));
        // The form has scrolled down to the consent error, and no child was stored.
        assertTrue(screen.scrollView.getScrollY() > 0);
        assertTrue(children(account).isEmpty());
    }

    /** "Can't find your school?" opens SetSchoolActivity; the typed name is sent as a school not in the list. */
    @Test
    public void aSchoolNotListedIsSetByHand() {
        String email = newEmail();
        String account = newAccount(email);
        signIn(email, PASSWORD);
        ActivityController<AddChildActivity> form = launch(AddChildActivity.class);
        AddChildActivity screen = form.get();
        ((EditText) screen.findViewById(R.id.etName)).setText("Amy Pond");
        screen.findViewById(R.id.etSchool).performClick();
        // Up goes back to the form, still holding the name.
        SchoolSearchActivity first = launch(SchoolSearchActivity.class, waitForStart(screen, SchoolSearchActivity.class)).get();
        shadowOf(first).clickMenuItem(android.R.id.home);
        assertTrue(first.isFinishing());
        form.pause().resume();
        assertEquals("Amy Pond", ((EditText) screen.findViewById(R.id.etName)).getText().toString());
        screen.findViewById(R.id.etSchool).performClick();
        SchoolSearchActivity search = launch(SchoolSearchActivity.class, waitForStart(screen, SchoolSearchActivity.class)).get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("acorns");
        ListView list = search.findViewById(R.id.lvSchools);
        // "acorns" finds no school, so the only row is "Can't find your school?", which opens
        // SetSchoolActivity.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent setSchool = waitForStart(search, SetSchoolActivity.class);
        assertTrue(search.isFinishing());

        SetSchoolActivity manual = launch(SetSchoolActivity.class, setSchool).get();
        ((EditText) manual.findViewById(R.id.etSchool)).setText("Little Acorns, Frome");
        shadowOf(manual).clickMenuItem(R.id.menu_done);
        assertTrue(manual.isFinishing());

        form.pause().resume();
        // The field shows the fixed aca_school_not_on text, while the name typed by hand is what
        // gets sent as schoolIfNotOnGaltafen.
        assertEquals(screen.getString(R.string.aca_school_not_on), ((EditText) screen.findViewById(R.id.etSchool)).getText().toString());
        screen.findViewById(R.id.cbConsent).performClick();
        add(screen);
        waitUntil(() -> children(account).size() == 1);
        JsonObject child = children(account).get(0);
        assertEquals("Little Acorns, Frome", child.get("schoolIfNotOnGaltafen").getAsString());
        assertNull(child.get("schoolId"));
    }

    /** The eighth child fills the list: the screen closes without offering another. */
    @Test
    public void theEighthChildClosesTheScreen() {
        String email = newEmail();
        String account = newAccount(email);
        // Seven children already exist, so the one added here is the eighth.
        for (int i = 1; i <= 7; i++) server.addChild(account, "Child " + i + " Pond", null);
        signIn(email, PASSWORD);
        AddChildActivity screen = launch(AddChildActivity.class).get();
        ((EditText) screen.findViewById(R.id.etName)).setText("Amy Pond");
        screen.findViewById(R.id.cbAtSchool).performClick();
        screen.findViewById(R.id.cbConsent).performClick();
        add(screen);
        // Adding the eighth child finishes the screen on its own, and no success dialog is shown.
        waitUntil(screen::isFinishing);
        assertEquals(8, children(account).size());
        assertFalse(dialogText().contains("Success!"));
    }
}
