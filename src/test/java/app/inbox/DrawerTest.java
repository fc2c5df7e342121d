/*
 * Tests the inbox's people drawer. The first test signs in an account with seven children, opens
 * the drawer from the menu, waits for all eight people and the sick report, checks the order and
 * status rings, then opens a report by clicking a child and opens settings. The second test uses
 * an account with one child, so the add-child row is shown, and checks that it opens
 * AddChildActivity.
 */
package app.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.InboxActivity;
import org.galtafen.activities.ReportDetailActivity;
import org.galtafen.activities.SettingsActivity;
import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.galtafen.model.Person;
import org.junit.Test;

public class DrawerTest extends AppTestCase {

    @Test
    public void drawerListsThePeopleWithTheirStatusAndOpensThem() {
        String email = newEmail();
        String account = newAccount(email);
        String amy = server.addChild(account, "Amy Pond", "101");
        // The six extra children use a different code, which brings the account to seven children,
        // the largest list with no add-child row.
        for (int i = 2; i <= 7; i++) server.addChild(account, "Child " + i, "102");
        signIn(email, PASSWORD);
        // Reported sick on another device after sign-in: the drawer's refresh brings it.
        otherDevice(email, "POST", "api/sickreport", "{\"dependentId\":\"" + amy + "\",\"text\":\"fever\"}");

        InboxActivity inbox = launch(InboxActivity.class).get();
        SlidingMenu menu = inbox.slidingMenu;
        // The drawer starts closed, and only the menu_people item is clicked to open it.
        assertFalse(menu.isMenuShowing());
        shadowOf(inbox).clickMenuItem(R.id.menu_people);
        assertTrue(menu.isMenuShowing());

        ListView people = inbox.findViewById(R.id.lvMain);
        // The user and seven children: at eight people there is no add-child row.
        waitUntil(() -> people.getAdapter().getCount() == 8 && ring(people, "Amy Pond") == 1);
        assertEquals("You", name(people, 0));
        // The user and a child with no report show ring 0, while Amy's sick report shows 1.
        assertEquals(0, ring(people, "You"));
        assertEquals(0, ring(people, "Child 2"));

        // The click must make Amy the active person before ReportDetailActivity starts, as the
        // next lines check.
        people.performItemClick(null, position(people, "Amy Pond"), 0);
        waitForStart(inbox, ReportDetailActivity.class);
        assertEquals(amy, app().state.getActivePerson().getId());
        inbox.findViewById(R.id.llSettings).performClick();
        waitForStart(inbox, SettingsActivity.class);
    }

    @Test
    public void addChildRowOpensAddChild() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Pond", "101");
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        ListView people = inbox.findViewById(R.id.lvMain);
        // With one child the list holds the user, Amy and a third row at position 2 that carries
        // the add-child button.
        waitUntil(() -> people.getAdapter().getCount() == 3);
        people.getChildAt(2).findViewById(R.id.btnAddChild).performClick();
        waitForStart(inbox, AddChildActivity.class);
    }

    /**
     * Row 0 is always named "You" rather than by its fullName, so position and ring can find the
     * user by that name.
     */
    static String name(ListView people, int position) {
        Person person = (Person) people.getAdapter().getItem(position);
        return position == 0 ? "You" : person.fullName;
    }

    static int position(ListView people, String name) {
        // Returns the first row whose name matches, or -1, which ring passes on as -1.
        for (int i = 0; i < people.getAdapter().getCount(); i++) if (name.equals(name(people, i))) return i;
        return -1;
    }

    /** The status ring of the person listed under the name (0 none, 1 ill, 2 well), or -1 when not listed. */
    static int ring(ListView people, String name) {
        int position = position(people, name);
        return position < 0 ? -1 : ((Person) people.getAdapter().getItem(position)).ringState;
    }
}
