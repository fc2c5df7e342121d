/*
 * Handles API results by kind, and every branch runs the base class handling first. Kind 1 stores
 * fetched message categories and marks them fetched, and kind 2 stores a login response. Kind 3
 * logs a successful logout and resets the HTTP client whatever the result was. Other kinds get
 * only the base handling.
 */
package app.tasks;

import android.content.Context;
import android.util.Log;

import app.data.ApiTask;

import org.galtafen.app.GaltafenApp;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.messages.GetCategories;

public final class ResultHandlerTask extends ApiTask {
    public final int kind;
    public final GaltafenApp galtafenApp;

    public ResultHandlerTask(final GaltafenApp galtafenApp, Context context, final int kind) {
        super(context);
        this.kind = kind;
        this.galtafenApp = galtafenApp;
    }

    @Override
    public final void onPostExecute(final Object result) {

        switch (kind) {
            case 1:
                super.onPostExecute(result);
                // instanceof is false for null, so a failed request leaves the categories and the
                // fetched flag unchanged.
                if (result instanceof GetCategories) {
                    final GetCategories categoriesResponse = (GetCategories)result;

                    galtafenApp.state.setMessageCategories(categoriesResponse.categories);

                    // Receiving categories also sets categoriesFetched.
                    galtafenApp.categoriesFetched = true;
                }
                break;
            case 2:
                super.onPostExecute(result);
                if (result instanceof ServerResponse) {
                    final ServerResponse loginResponse = (ServerResponse)result;

                    galtafenApp.state.setLoginResponse(loginResponse);
                }
                break;
            case 3:
                super.onPostExecute(result);
                if (result instanceof ServerResponse) {
                    final ServerResponse logoutResponse = (ServerResponse)result;

                    if (logoutResponse.success) {
                        Log.i("GaltafenApp", "Logout successful");
                    }
                }
                // Runs outside the instanceof check, so the client is reset after any logout
                // attempt, including a null or unsuccessful response.
                if (galtafenApp.httpClient != null) {
                    galtafenApp.httpClient.reset();
                }
                break;
            default:
                super.onPostExecute(result);
                break;
        }
    }
}
