/*
 * Shows the logged-in user followed by the user's dependents, each tagged with a ring state
 * derived from their health report. On resume the drawer is redrawn from cached app state. It then
 * either starts a pending intent or, when the app flags a refresh or a fresh login, fires server
 * requests handled by ResultTask. pendingRequests counts those requests: it is raised here and
 * lowered by ResultTask as each response is handled, and the drawer is redrawn once it drops below
 * one.
 */
package app.inbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.ListItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.ApiRequest;
import app.locale.ClickListener;
import app.ui.PersonListAdapter;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.CurrentReports;
import org.galtafen.model.Dependent;
import org.galtafen.model.HealthReport;
import org.galtafen.model.Person;
import org.galtafen.model.User;

public class DrawerFragment extends GaltafenFragment {
// ------------------------------ FIELDS ------------------------------

    public User user;
    /**
     * May be null; refreshDrawer checks it before iterating or adding it to the items.
     */
    public List dependents;
    public ListView listView;
    public LinearLayout settingsView;

    /**
     * When we start requests, increase this.
     * When we receive responses, we decrease it.
     */
    public int pendingRequests = 0;

    /**
     * This is created in onCreateView and dismissed by ResultTask once the dependents load finishes.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Backing list given to the PersonListAdapter, holding the user first and then each dependent.
     * refreshDrawer refills it in place and notifies the adapter.
     */
    public final ArrayList items = new ArrayList();

    public Intent pendingIntent = null;

// --------------------------- CONSTRUCTORS ---------------------------

    public DrawerFragment() {
        // Only logs when the name exceeds 23 characters; this 14-character tag passes.
        GaltafenFragment.checkTag("DrawerFragment");
    }

// ------------------------ OTHER METHODS ------------------------

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(org.galtafen.app.R.layout.fragment_drawer, container, false);

        this.settingsView = v.findViewById(org.galtafen.app.R.id.llSettings);
        this.listView = v.findViewById(org.galtafen.app.R.id.lvMain);

        this.settingsView.setOnClickListener(new ClickListener(this, 11));
        this.progressDialog = new ProgressDialog(this.host);

        this.listView.setClickable(true);
        this.listView.setOnItemClickListener(new ListItemClickListener(this, 4));

        // The adapter receives the items field itself, which refreshDrawer later clears and
        // refills before calling notifyDataSetChanged.
        PersonListAdapter adapter = new PersonListAdapter(this, this.items);
        listView.setAdapter(adapter);

        return v;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A false result ends the resume early, before any redraw, request or clearing of the
        // active school and person.
        if (!this.galtafen.redirectIfLoggedOut(this.host)) {
            return;
        }

        // show the data we already have
        refreshDrawer();

        if (this.pendingIntent != null) {
            // A pending intent is started only while the app is active. Either way, this resume
            // starts no refresh and no dependents load.
            if (GaltafenApp.isActive) {
                startActivity(this.pendingIntent);
            } else {
                this.pendingIntent = this.pendingIntent;
            }
        } else {
            // if a refresh is needed, load the current reports of the past 6 hours from the server
            if (this.galtafen.needsRefresh) {
                synchronized (this) {
                    // The count is raised before execute, so the decrement in ResultTask can never
                    // run ahead of its matching increment.
                    this.pendingRequests++;
                }
                try {
                    final Calendar since = Calendar.getInstance();
                    // wellsince is the epoch-millisecond time six hours before now; a resume at
                    // 14:00 asks for reports since 08:00.
                    since.add(Calendar.HOUR, -6); // look at the past 6 hours
                    final Uri.Builder uri = Uri.parse("https://absentix.example/api/sickreport/current").buildUpon();
                    uri.appendQueryParameter("wellsince", String.valueOf(since.getTimeInMillis()));

                    final ApiRequest apiRequest = new ApiRequest(uri.build(), CurrentReports.class);
                    // Mode 1 takes ResultTask's default path, which stores the CurrentReports
                    // result in app state and redraws when no requests remain.
                    new ResultTask(this, this.host, 1).execute(apiRequest);
                } catch (Exception e) {
                }
            }

            // if we're just logged in, fetch dependents
            if (this.galtafen.loggedIn) {
                // When both flags are set, two requests are in flight together; the count reaches
                // 2, and only the second response triggers the redraw.
                this.loadDependents();
            }
            // The flags are reset right after the requests start, so later resumes do not repeat
            // them until the app sets them again.
            this.galtafen.needsRefresh = false;
            this.galtafen.loggedIn = false;
        }

        // clear active school and active person
        this.galtafen.state.setActiveSchool(null);
        this.galtafen.state.setActivePerson(null);
    }

    /**
     * Gets the current user's dependents from the server.
     */
    public final void loadDependents() {
        synchronized (this) {
            this.pendingRequests++;
        }
        try {
            final Uri uri = Uri.parse("https://absentix.example/api/user/dependents");
            // The TypeToken passes Gson the full generic type ArrayList<Dependent>, which a plain
            // class literal would lose to erasure.
            final ApiRequest apiRequest = new ApiRequest(uri, new DependentListType().getType());
            // Mode 0 stores the dependents and updates the user's dependent count. It dismisses
            // the progress dialog when no requests remain.
            new ResultTask(this, this.host, 0).execute(apiRequest);
        } catch (Exception e) {
        }
    }

    public final void updateRingState(final Person p) {
        p.ringState = ringState(p);
    }

    /**
     * Returns 0 when no health report is found, 2 when the report is fine or better, and 1
     * otherwise.
     */
    public static int ringState(final Person p) {
        final HealthReport hr = GaltafenApp.instance.findHealthReport(p.getId());
        if (hr == null) {
            return 0;
        } else if (hr.isFineOrBetter()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Updates the ring states and the list of people shown in the drawer.
     */
    public final void refreshDrawer() {
        // Without a login response, the user and dependents from the previous refresh are kept and
        // redrawn as they are.
        if (this.galtafen.state.getLoginResponse() != null) {
            this.user = this.galtafen.state.getLoginResponse().userInfo;
            this.dependents = this.galtafen.state.getDependents();
            GaltafenApp.instance.state.getCurrentReports();
        }

        // Ring states are recomputed before the list is rebuilt, so each row reflects the latest
        // cached reports.
        this.updateRingState(this.user);
        if (this.dependents != null) {
            for (Object o : this.dependents) {
                this.updateRingState((Dependent)o);
            }
        }

        // The user always sits at index 0, followed by the dependents in app-state order.
        this.items.clear();
        this.items.add(this.user);
        if (this.dependents != null) {
            this.items.addAll(this.dependents);
        }
        ((PersonListAdapter) this.listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast only checks that the host implements OnPersonSelectedListener. A host that does
        // not fails the attach with a message naming the activity.
        try {
            OnPersonSelectedListener listener = (OnPersonSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPersonSelectedListener");
        }
    }
}
