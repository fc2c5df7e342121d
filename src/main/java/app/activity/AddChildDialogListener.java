/*
 * Dialog button handler for the add-child screen: action 0 resets the form for another entry,
 * action 1 closes the screen, and any other action handles the date picker's negative button.
 */
package app.activity;

import android.content.DialogInterface;

import org.galtafen.activities.AddChildActivity;

public final class AddChildDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AddChildActivity activity;

    public AddChildDialogListener(AddChildActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                activity.addAnotherShowing = false;
                activity.nameField.setText("");
                activity.nameField.setError(null);
                activity.schoolField.setText("");
                activity.school = null;
                activity.atSchoolCheckBox.setChecked(false);
                // The gender choice is reset by building the spinner again; dateOfBirthMillis 0
                // goes with the blank date field as "no date chosen".
                activity.setupGenderSpinner();
                activity.dateOfBirthMillis = 0L;
                activity.dobField.setText("");
                activity.consentCheckBox.setChecked(false);
                break;
            case 1:
                dialog.dismiss();
                activity.addAnotherShowing = false;
                // Leaving by this button or by cancelling the dialog both set childrenChanged
                // before finishing.
                activity.app.childrenChanged = true;
                activity.finish();
                break;
            default:
                // Only the negative button does anything here: it blanks the date, revalidates
                // against the empty value and moves focus to the scroll view.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    this.activity.dobField.setText(null);
                    this.activity.dateOfBirthMillis = 0L;
                    this.activity.validateDateOfBirth();
                    this.activity.scrollView.requestFocus();
                    return;
                }
        }

    }
}
