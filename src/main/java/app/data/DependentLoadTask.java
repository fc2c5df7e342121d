/*
 * Post-processes a loaded response on the UI thread and stores it in the shared app state before
 * the base class handles errors and calls the callback. Type 0 expects the dependents list; any
 * other type, such as the 1 that ReportFetcher passes, expects current reports.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.galtafen.app.GaltafenApp;
import org.galtafen.model.CurrentReports;
import org.galtafen.model.Dependent;
import org.galtafen.model.HealthReport;

public final class DependentLoadTask extends ApiTask {

  public static final int TYPE_DEPENDENTS = 0;
  
  /**
   * Fixed at construction; picks the branch in onPostExecute.
   */
  public final int type;
  
  public DependentLoadTask(Context context, ResultCallback callback, int type) {
    super(context, callback);
    this.type = type;
  }
  
  @Override public void onPostExecute(Object result) {
    switch (type) {
      case TYPE_DEPENDENTS:
        if ((result instanceof List)) {
          // The cast relies on the response being parsed as an ArrayList of Dependent, which
          // DependentListType's type gives.
          ArrayList<Dependent> dependents = (ArrayList<Dependent>)result;
          // Sorted by last name before storing, so state holds them in that order; the user's
          // dependent count is then set to match.
          Collections.sort(dependents, new Comparator<Dependent>() {
            @Override
            public int compare(Dependent lhs, Dependent rhs) {
              return lhs.lastName.compareTo(rhs.lastName);
            }
          });
          GaltafenApp.instance.state.setDependents(dependents);
          GaltafenApp.instance.state.getLoginResponse().userInfo.setDependentCount(dependents.size());
        }
        break;
      default:
        if ((result instanceof CurrentReports)) {
          CurrentReports reports = ((CurrentReports)result);
          if (reports != null) {
            // Each report in the sick, better and fine lists gets its owner and dependent attached
            // from the current state.
            for (HealthReport report : reports.sick) {
              ReportFetcher.linkReport(report);
            }
            for (HealthReport report : reports.better) {
              ReportFetcher.linkReport(report);
            }
            for (HealthReport report : reports.fine) {
              ReportFetcher.linkReport(report);
            }
          }
          GaltafenApp.instance.state.setCurrentReports(reports);

        }
        break;
    }
    // Called last so the callback sees the state already updated.
    super.onPostExecute(result);
  }

}
