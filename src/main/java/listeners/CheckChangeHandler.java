package listeners;

import android.widget.CompoundButton;

import org.galtafen.activities.AddChildActivity;

/**
 * The app's merged checked change listener; kind picks the owner and what a change does.
 */
public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {

    public final Object owner;
    public final int kind;

    public CheckChangeHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 1: {
                // "Not at school" drops any chosen school and locks the school field.
                AddChildActivity activity = (AddChildActivity) owner;
                if (isChecked) {
                    activity.school = null;
                    activity.app.state.setActiveSchool(null);
                    activity.schoolField.setText("");
                    activity.schoolField.setError(null);
                    activity.schoolField.setEnabled(false);
                } else {
                    activity.schoolField.setEnabled(true);
                }
                break;
            }
            default:
                break;
        }
    }
}
