package app.activity;

import android.net.Uri;

import java.util.List;

import app.data.ApiRequest;
import app.data.ReportFetcher;
import app.data.ResultCallback;
import org.galtafen.activities.SignInActivity;
import org.galtafen.model.CurrentReports;
import org.galtafen.model.messages.GetCategories;

    /**
     * A result of any unexpected type ends sign-in: progress is dismissed, loginInFlight is cleared
     * and an error is shown.
     */
    public final class SignInCallback implements ResultCallback {

        public final SignInActivity activity;
        public final int mode;

        public SignInCallback(SignInActivity activity, int mode)
        {
            this.mode = mode;
            this.activity = activity;
        }

        @Override
        public final void onResult(Object result) {
            // mode 0 expects the current reports, any other mode the dependents list
            switch(this.mode)
            {
                case 0:
                    if(result instanceof CurrentReports)
                    {
                        // Once the reports have arrived, the categories are requested by a new
                        // task started with mode 1.
                        Uri uri = Uri.parse("https://reports-api.example/api/categories");
                        ApiRequest[] requests = { new ApiRequest(uri, GetCategories.class) };
                        new SignInTask(activity, activity, 1).execute(requests);
                    }
                    else
                    {
                        activity.dismissProgress();
                        activity.loginInFlight = false;
                        activity.showError("Sign In Failed");
                    }

                    break;
                default:
                    if(result instanceof List) {

                        // The dependents list leads on to fetching the current reports, handled by a
                        // new callback in mode 0; the drawer need not fetch the dependents again.
                        activity.app.loggedIn = false;
                        ReportFetcher.fetchCurrentReports(activity, new SignInCallback(activity, 0));
                    }
                    else
                    {
                        activity.dismissProgress();
                        activity.loginInFlight = false;
                        activity.showError("Sign In Failed");
                    }
            }
        }
    }
