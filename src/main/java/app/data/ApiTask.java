/*
 * Runs one API call on a background thread and turns every outcome into a single result object for
 * the UI thread. onPreExecute warns once about a missing network and makes sure the HTTP client
 * exists. doInBackground passes the first request to runRequest, which re-signs in after an auth
 * error and retries, up to three attempts. onPostExecute then shows a dialog or logs out based on
 * the result's type and passes the result to the callback. The static flags are shared by all
 * tasks, so only one re-sign-in runs at a time and a failed one stops the rest.
 */
package app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.api.Endpoints;
import app.dialogs.Alerts;
import prefs.PrefsStore;
import app.tasks.ResultHandlerTask;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.SignInRequest;
import org.galtafen.model.ValidationFailure;

public class ApiTask extends AsyncTask {

  /**
   * Set after the first no-internet toast, so the toast appears once per process.
   */
  public static boolean noInternetWarned;
  /**
   * True while one task is signing in; other tasks that hit an auth error poll it instead of
   * starting a second sign-in.
   */
  public static boolean signingIn;
  /**
   * Set when a re-sign-in fails, so later auth errors return at once and onPostExecute logs out;
   * any successful call clears it.
   */
  public static boolean signInFailed;

  public final GaltafenApp app;
  public final Context context;
  /**
   * Assigned in runRequest and read again in onPostExecute for its path and shouldCache flag.
   */
  public ApiRequest request;
  public ResultCallback callback;
  
  public ApiTask(Context context) {
    this.app = GaltafenApp.instance;
    this.context = context;
  }

  public ApiTask(Context context, ResultCallback callback) {
    this.app = GaltafenApp.instance;
    this.context = context;
    this.callback = callback;
  }

  /**
   * Only requests[0] is used. The result is the parsed response, a ValidationFailure, the caught
   * exception object (returned, not thrown), or null when logging out or when all three attempts
   * end in a retry.
   */
  public Object runRequest(ApiRequest... requests) {
    this.request = requests[0];
    // While logging out, every call except sign-out is skipped and yields null.
    if (app.loggingOut && !request.uri.getPath().equals("/api/session/signout")) {
      return null;
    }
    // Loops only after an auth error that led to waiting for or performing a sign-in; every other
    // branch returns in its first pass.
    for (int i = 0; i < 3; i++) {
      try {
        String content;
        if (request.body == null) {
          content = app.httpClient.get(request.uri);
        } else {
          content = app.httpClient.post(request.uri, request.serializeBody());
        }
        // Any successful response clears an earlier sign-in failure.
        signInFailed = false;
        // responseClass wins when set; otherwise responseType, such as the generic dependent list
        // type, tells Gson what to build.
        if (request.responseClass != null) {
          return GaltafenApp.gson.fromJson(content, request.responseClass);
        }
        return GaltafenApp.gson.fromJson(content, request.responseType);
      } catch(ConnectionException exc) {
        return exc;
      } catch(UpgradeRequiredException exc) {
        return exc;
      } catch(AuthException exc) {
        // Activation errors whose message holds a failures payload are parsed as validation
        // details instead of being treated as a session problem.
        if(request.uri.getPath().equals("/api/user/account/activate")
            && exc.getMessage() != null && exc.getMessage().contains("failures")) {
          return GaltafenApp.gson.fromJson(exc.getMessage(), ValidationFailure.class);

        }
        // No re-sign-in when app.cookiesReady is set or one already failed: the auth error is
        // returned as is.
        if (this.app.cookiesReady || signInFailed) {
          return exc;
        } else if (signingIn) {
          // Another request is already signing in: wait for it, then retry
          int count = 0;
          try {
            // Waits at most ten one-second sleeps; then, or as soon as the other sign-in ends, the
            // loop retries the request, and a retry after a failed sign-in returns at once.
            while (signingIn && (count < 10)) {
              count++;
              Thread.sleep(1000);
            }
          } catch (InterruptedException interrupt) {
          }
        } else {
          // Claims the sign-in slot before any blocking work so concurrent tasks wait instead of
          // signing in too.
          signingIn = true;
          signInFailed = false;
          boolean signedIn = false;
          PrefsStore prefsStore = app.prefsStore;
          // Without a stored device registration id, or with login type 0, no sign-in is tried and
          // signedIn stays false.
          if (!prefsStore.getDeviceRegId().isEmpty()) {
            int loginType = prefsStore.getLoginType();
            if (loginType != 0) {
              SignInRequest signIn = new SignInRequest();
              signIn.returnUserInfo = true;
              signIn.deviceRegId = prefsStore.getDeviceRegId();
              String secret = "";
              // Type 1 signs in with the cached email and password, any other nonzero type with
              // the cached access token; a stored value of the wrong type is read as empty.
              if (loginType == 1) {
                String email = "";
                try {
                  email = prefsStore.securePrefs.getString("cachedEmail", "");
                } catch (ClassCastException castExc) {
                }
                signIn.email = email;
                try {
                  secret = prefsStore.securePrefs.getString("cachedPW", "");
                } catch (ClassCastException castExc) {
                }
                signIn.password = secret;
              } else {
                try {
                  secret = prefsStore.securePrefs.getString("accessToken", "");
                } catch (ClassCastException castExc) {
                }
                signIn.accessToken = secret;
              }
              try {
                ApiRequest signInRequest = new ApiRequest(Endpoints.signInUri(), ServerResponse.class, signIn);
                AsyncTask signInTask = new ResultHandlerTask(app, context, 2);
                GaltafenApp.executeAsync(signInTask, new ApiRequest[] {signInRequest});
                // Blocks this background thread until the sign-in task finishes; success is read
                // from the sign-in task's own answer.
                Object signInResult = signInTask.get();
                // Anything but a ServerResponse, such as an exception object, counts as failure.
                if (signInResult instanceof ServerResponse) {
                  signedIn = ((ServerResponse) signInResult).success;
                }
              } catch (Exception signInExc) {
                signedIn = false;
              }
            }
          }
          // Released before returning so waiting tasks stop polling; on success the loop retries
          // the original request.
          signingIn = false;
          if (!signedIn) {
            signInFailed = true;
            return exc;
          }
        }
      } catch(ValidationException exc) {
        // Validation errors carry the failure JSON in their message.
        return GaltafenApp.gson.fromJson(exc.getMessage(), ValidationFailure.class);
      } catch(Exception exc) {
        return exc;
      }
    }
    return null;
  }

  @Override
  public Object doInBackground(Object[] params) {
    // The params are the task's execute arguments; only the first is run.
    return runRequest((ApiRequest) params[0]);
  }

  @Override
  public void onPostExecute(Object result) {
    // Logout happens only after a re-sign-in has failed, and not while already logging out.
    if (result instanceof AuthException) {
      if(!app.loggingOut && signInFailed) {
        app.logout("Sign In Failed;We don’t recognise your details. " +
          "Please sign in again.");
      }
    } else if (result instanceof ConnectionException) {
      // A false shouldCache or a null context suppresses the dialog.
      if (request.shouldCache && context != null) {
        app.showErrorDialog(context, "Unable to Connect",
            "Please check your internet connection and try again.");
      }
    } else if (result instanceof UpgradeRequiredException) {
      // Before updateRequired is set any request shows the update dialog; after it, only sign-in,
      // sign-up and activation do.
      boolean shouldHandle = request.uri.getPath().equals(Endpoints.signInUri().getPath())
        || request.uri.getPath().equals("/api/session/signup")
        || request.uri.getPath().equals("/api/user/account/activate");
      if ((!this.app.updateRequired || shouldHandle) && context != null) {
        app.showUpdateDialog(context, context.getString(R.string.a_newer_version));
      }
    } else if (result instanceof Exception) {
      if (request.shouldCache && context != null) {
        Alerts.show(context, "Oops!", "Sorry, something went wrong. We’ll be looking into it.");
      }
    }
    super.onPostExecute(result);
    // Runs after the dialogs, with the same result object, exceptions included.
    if (this.callback != null) {
      this.callback.onResult(result);
    }
  }

  @Override
  public final void onPreExecute() {
    // Runs on the UI thread before doInBackground.
    if (!app.isNetworkAvailable() && !noInternetWarned) {
      try {
        Toast.makeText(app, "An active internet connection is required", Toast.LENGTH_LONG).show();
      } catch (Exception exc) {
      }
      noInternetWarned = true;
    }
    // Creates the client here so runRequest can use it on the background thread.
    if (this.app.httpClient == null) {
      this.app.initCookies();
    }
  }

}
