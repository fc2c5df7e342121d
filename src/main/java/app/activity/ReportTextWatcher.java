/*
 * Watches the complaint input and, after each edit, strips newlines, tints the image layout
 * background while text is present, and reschedules the delayed parse runnable. The busy flag
 * stops the watcher's own edits from re-entering it. It also tracks the selection start in
 * selectedTermIndex and refreshes suggestions when that position moves.
 */
package app.activity;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;

import org.galtafen.activities.ReportSickActivity;
import org.galtafen.app.R;
import org.galtafen.model.Person;
import app.util.FieldErrors;

/**
 * TextWatcher determines when to call api to parse report.
 */
public final class ReportTextWatcher implements TextWatcher {

    public final ReportSickActivity activity;

    /**
     * Posted on the activity's handler; only the post from the latest edit survives.
     */
    public final Runnable   delayedUpdate;

    public ReportTextWatcher(final ReportSickActivity activity, final ReportSickRunnable delayedUpdate) {
        this.activity = activity;
        this.delayedUpdate = delayedUpdate;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Removing newlines below edits the text and fires this callback again; busy makes that
        // nested call return at once.
        if (this.activity.busy) {
            return;
        }
        this.activity.busy = true;
        // strip newlines
        int length = s.length();
        // The loop walks from the end so that removing a character does not shift positions still
        // to be checked.
        while (length > 0) {
            final String c = s.subSequence(length - 1, length).toString();
            if (c.equals("\n")) {
                s.replace(length - 1, length, "");
            }
            length--;
        }
        // illTintApplied marks the ill tint as applied, so it is set once per non-empty stretch. Empty
        // text restores the person's colour.
        if (s.toString().trim().length() > 0) {
            if (!this.activity.illTintApplied) {
                this.activity.imageLayout
                        .getBackground()
                        .setColorFilter(
                                this.activity.getResources().getColor(R.color.profileIll),
                                PorterDuff.Mode.SRC_ATOP);
                this.activity.illTintApplied = true;
            }
        } else {
            final Person activePerson = this.activity.app.state.getActivePerson();
            FieldErrors.applyPersonColour(this.activity.getApplicationContext(),
                this.activity.imageLayout
                            .getBackground(), activePerson);
            this.activity.illTintApplied = false;
        }
        // Example: an edit made while a parse is pending waits 250 ms, otherwise 100 ms. Each edit
        // cancels the previous post, so a parse runs only once typing pauses.
        int delay = 100;
        if (this.activity.parsePending) {
            delay = 250;
        }
        this.activity.handler.removeCallbacks(this.delayedUpdate);
        this.activity.handler.postDelayed(this.delayedUpdate, delay);
        // Marked as pending now so the next edit uses the longer delay.
        this.activity.parsePending = true;
        final int from = this.activity.complaintsInput.getSelectionStart();
        final int to = this.activity.complaintsInput.getSelectionEnd();
        // Suggestions refresh only when the selection start has moved from the last recorded
        // position.
        if (from != this.activity.selectedTermIndex) {
            if (from == to) {
                this.activity.selectedTermIndex = from;
            } else {
                this.activity.selectedTermIndex = 0;
            }
            this.activity.selectedTermIndex = from;
            this.activity.updateSuggestions();
        }
        this.activity.busy = false;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
    }
}
