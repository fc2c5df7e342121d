package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.SchoolSearchActivity;
import org.galtafen.activities.SetSchoolActivity;
import org.galtafen.activities.WhoReportForActivity;
import org.galtafen.model.Dependent;
import org.galtafen.model.School;

/**
 * The app's merged item click listener; kind picks the owner and what a tap does.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final Object owner;
    public final int kind;

    public ListItemClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 2: {
                // A school from the results becomes the active school. The trailing placeholder
                // asks for the school by hand on SetSchoolActivity.
                SchoolSearchActivity activity = (SchoolSearchActivity) owner;
                School school = (School) activity.schools.get(position);
                activity.app.state.setActiveSchool(school);
                if (school == activity.defaultSchool) {
                    activity.startActivity(new Intent(activity.getApplicationContext(), SetSchoolActivity.class));
                }
                activity.finish();
                break;
            }
            case 3: {
                // The rows after the people hold the add-child button, which has its own listener.
                WhoReportForActivity activity = (WhoReportForActivity) owner;
                if (position < activity.dependents.size()) {
                    Dependent dependent = (Dependent) activity.dependents.get(position);
                    activity.app.state.setActivePerson(dependent);
                    activity.app.state.setActiveHealthReport(activity.app.findHealthReport(dependent.getId()));
                    activity.startActivity(new Intent(activity.getApplicationContext(), ReportSickActivity.class));
                }
                break;
            }
            case 4: {
                // A person in DrawerFragment (the user first, then the dependents): their report
                // detail opens.
                app.inbox.DrawerFragment drawer = (app.inbox.DrawerFragment) owner;
                if (position < drawer.items.size()) {
                    org.galtafen.model.Person person = (org.galtafen.model.Person) drawer.items.get(position);
                    drawer.galtafen.state.setActivePerson(person);
                    drawer.galtafen.state.setActiveHealthReport(drawer.galtafen.findHealthReport(person.getId()));
                    drawer.startActivity(new Intent(drawer.host, org.galtafen.activities.ReportDetailActivity.class));
                }
                break;
            }
            default:
                break;
        }
    }
}
