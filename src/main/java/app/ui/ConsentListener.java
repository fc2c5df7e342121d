/*
 * Handles a dialog click by dismissing the dialog and sending, through a new ApiTask, a consent
 * record whose given flag is false for the person the listener was built with. The which argument
 * is ignored, so every button sends the same request.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.data.ApiRequest;
import app.data.ApiTask;

import org.galtafen.app.GaltafenApp;
import org.galtafen.model.Consent;
import org.galtafen.model.Dependent;
import org.galtafen.model.Person;
import org.galtafen.model.ServerResponse;

public final class ConsentListener implements DialogInterface.OnClickListener {

    public final @NonNull Person person;
    public final @NonNull GaltafenApp app;

    public ConsentListener(@NonNull Person person, @NonNull GaltafenApp app) {
        this.person = person;
        this.app = app;
    }

    @Override
    public final void onClick(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();

        // Only a Dependent has its id attached, and any other Person leaves dependentId null.
        Person dependent = this.person instanceof Dependent ? this.person : null;

        Consent consent = new Consent();
        consent.given = false;
        consent.dependentId = dependent == null ? null : dependent.id;

        ApiRequest request = new ApiRequest(Uri.parse("https://service.example/api/user/consent"), ServerResponse.class, consent);
        // The request is marked as not to be cached before it is handed to the task.
        request.shouldCache = false;

        new ApiTask(app).execute(request);
    }

}
