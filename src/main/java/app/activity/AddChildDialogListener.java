package app.activity;

import android.content.DialogInterface;

import org.galtafen.activities.AddChildActivity;

public final class AddChildDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AddChildActivity activity;

    public AddChildDialogListener(AddChildActivity addChildActivity, int flag) {
        this.action = flag;
        this.activity = addChildActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int dialogMask) {
        AddChildActivity addChildActivity;
        int defaultMask;
        switch (action) {
            case 0:
                defaultMask = AddChildActivity.initialModeValue;
                addChildActivity = this.activity;
                dialogInterface.dismiss();
                addChildActivity.addAnotherShowing = false;
                addChildActivity.nameField.setText("");
                addChildActivity.nameField.setError(null);
                addChildActivity.schoolField.setText("");
                addChildActivity.school = null;
                addChildActivity.atSchoolCheckBox.setChecked(false);
                addChildActivity.setupGenderSpinner();
                addChildActivity.dateOfBirthMillis = 0L;
                addChildActivity.dobField.setText("");
                addChildActivity.consentCheckBox.setChecked(false);
                break;
            case 1:
                defaultMask = AddChildActivity.initialModeValue;
                addChildActivity = this.activity;
                dialogInterface.dismiss();
                addChildActivity.addAnotherShowing = false;
                addChildActivity.app.childrenChanged = true;
                addChildActivity.finish();
                break;
            default:
                if (dialogMask == -2) {
                    this.activity.dobField.setText((CharSequence) null);
                    this.activity.dateOfBirthMillis = 0L;
                    this.activity.validateDateOfBirth();
                    this.activity.scrollView.requestFocus();
                    return;
                }

                defaultMask = AddChildActivity.initialModeValue;
        }

    }
}
