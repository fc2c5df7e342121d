/*
 * Starts the background loads for current health reports and dependents, and attaches the
 * signed-in user and known dependents to each report, which DependentLoadTask does after reports
 * arrive.
 */
package app.data;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import org.galtafen.app.GaltafenApp;
import org.galtafen.model.CurrentReports;
import org.galtafen.model.Dependent;
import org.galtafen.model.HealthReport;
import org.galtafen.model.User;

public abstract class ReportFetcher {

  public static void linkReport(HealthReport report) {
    GaltafenApp app = GaltafenApp.instance;
    List<Dependent> dependents = app.state.getDependents();
    User user = app.state.getLoginResponse().userInfo;
    // Needs a login response in state. A report with neither an owner id nor an owner object is
    // treated as the current user's.
    report.currentUserId = user.id;
    if ((report.userId == null) && (report.user == null)) {
      report.userId = user.id;
      report.user = user;
    }
    // Dependents are matched by id; if they aren't loaded yet, the dependent stays unset.
    if (dependents != null) {
      for (Dependent dependent : dependents) {
        if ((report.dependentId != null) && (report.dependentId.equals(dependent.id))) {
          report.dependent = dependent;
          report.dependentId = dependent.id;
        }
      }
    }
  }
  
  public static void fetchCurrentReports(Context context, ResultCallback callback) {
    Calendar wellSince = Calendar.getInstance();
    // The wellsince parameter is six hours before now, e.g. at 100,000,000 ms it is 78,400,000.
    wellSince.add(Calendar.HOUR, -6);
    Uri.Builder uriBuilder = Uri.parse("https://app.example/api/sickreport/current").buildUpon();
    uriBuilder.appendQueryParameter("wellsince", String.valueOf(wellSince.getTimeInMillis()));
    ApiRequest request = new ApiRequest(uriBuilder.build(), CurrentReports.class);
    new DependentLoadTask(context, callback, 1)
        .execute(new ApiRequest[] {request});
  }

  public static void fetchDependents(Context context, ResultCallback callback) {
    Uri uri = Uri.parse("https://app.example/api/user/dependents");
    // TypeToken keeps the generic element type so Gson builds Dependent objects rather than maps.
    Type responseType = new DependentListType().getType();
    ApiRequest request = new ApiRequest(uri, responseType);
    new DependentLoadTask(context, callback, DependentLoadTask.TYPE_DEPENDENTS)
        .execute(new ApiRequest[] {request});
  }

}
