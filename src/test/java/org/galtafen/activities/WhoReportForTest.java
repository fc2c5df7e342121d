/*
 * Drives the child chooser through the real screens against the stub server. Each test makes an
 * account with children, signs in, taps the inbox's report button and reads the chooser's list.
 * The helpers open the chooser, lay out the list's rows, and read a row's name and the colour
 * filter on its status ring. The first test checks the rows, their rings, and what a tap on a
 * child leaves active. The second adds a child from the list's add row and checks the refresh on
 * coming back.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WhoReportForTest extends AppTestCase {

    /** Opens the chooser as the inbox's report button does with more than one child. */
    static ActivityController<WhoReportForActivity> openChooser() {
        InboxActivity inbox = launch(InboxActivity.class).get();
        inbox.findViewById(R.id.btnReportAbsence).performClick();
        return launch(WhoReportForActivity.class, waitForStart(inbox, WhoReportForActivity.class));
    }

    static View row(ListView list, int position) {
        // Has Robolectric lay the adapter's rows out as children of the list; without it the list
        // may have no child views for getChildAt to return.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvFullName)).getText().toString();
    }

    static PorterDuffColorFilter ring(WhoReportForActivity screen, int colour) {
        // PorterDuffColorFilter compares by colour and mode, so assertEquals against this checks
        // the ring's tint colour and its SRC_ATOP mode.
        return new PorterDuffColorFilter(screen.getResources().getColor(colour), PorterDuff.Mode.SRC_ATOP);
    }

    /** The children with their status; a tap reports for that child with their current report. */
    @Test
    public void listsTheChildrenAndReportsForOne() {
        String email = newEmail();
        String account = newAccount(email);
        String amy = server.addChild(account, "Amy Pond", "103");
        server.addChild(account, "Mels Zed", "101");
        String report = ReportDetailTest.reportSick(email, amy);
        signIn(email, PASSWORD);
        WhoReportForActivity who = openChooser().get();
        ListView list = who.findViewById(R.id.lvWhoMain);
        // Three rows for two children: the two children plus the add row, which sits at position 2
        // as the second test uses.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Amy Pond", name(list, 0));
        assertEquals("Mels Zed", name(list, 1));
        // Amy has a sick report, so her ring is tinted profileIll; Mels has none, so profileNone.
        assertEquals(ring(who, R.color.profileIll), row(list, 0).findViewById(R.id.rlImage).getBackground().getColorFilter());
        assertEquals(ring(who, R.color.profileNone), row(list, 1).findViewById(R.id.rlImage).getBackground().getColorFilter());

        // Tapping Amy's row starts the report screen with Amy as the active person and her
        // existing report as the active one.
        shadowOf(list).performItemClick(0);
        waitForStart(who, ReportSickActivity.class);
        assertEquals(amy, app().state.getActivePerson().id);
        assertEquals(report, app().state.getActiveHealthReport().id);
    }

    /** The add row opens the form; coming back after a child was added refreshes the list from the server. */
    @Test
    public void theAddRowAddsAChildAndTheListRefreshes() {
        String email = newEmail();
        String account = newAccount(email);
        // The report only gives Amy the ill status checked after the refresh; its id is not needed
        // here.
        ReportDetailTest.reportSick(email, server.addChild(account, "Amy Pond", null));
        server.addChild(account, "Mels Pond", null);
        signIn(email, PASSWORD);
        ActivityController<WhoReportForActivity> chooser = openChooser();
        ListView list = chooser.get().findViewById(R.id.lvWhoMain);
        // Position 2 is the add row after the two children.
        row(list, 2).findViewById(R.id.btnAddChild).performClick();
        AddChildActivity form = launch(AddChildActivity.class, waitForStart(chooser.get(), AddChildActivity.class)).get();
        ((EditText) form.findViewById(R.id.etName)).setText("Rose Tyler");
        form.findViewById(R.id.cbAtSchool).performClick();
        form.findViewById(R.id.cbConsent).performClick();
        shadowOf(form).clickMenuItem(R.id.menu_add_child);
        waitUntil(() -> dialogText().contains("Success!"));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());

        // Pausing and resuming plays the return from the form; the resume starts the refresh,
        // whose dialog shows at once.
        chooser.pause().resume();
        assertTrue(dialogText().contains("Refreshing…"));
        // Four rows after the refresh: three children plus the add row, with Rose at position 2.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Rose Tyler", name(list, 2));
        // The children fetched by the refresh keep their status.
        assertEquals(ring(chooser.get(), R.color.profileIll), row(list, 0).findViewById(R.id.rlImage).getBackground().getColorFilter());
        // The refresh dialog is gone once the list has been refreshed.
        assertTrue(!chooser.get().refreshDialog.isShowing());
    }
}
