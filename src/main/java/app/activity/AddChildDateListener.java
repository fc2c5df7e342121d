/*
 * Applies a date picked on the add-child screen. It stores the date in the shared calendar and
 * shows it in the date-of-birth field in the device's date format. It then records the epoch
 * milliseconds and revalidates.
 */
package app.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;

import org.galtafen.activities.AddChildActivity;

public final class AddChildDateListener implements DatePickerDialog.OnDateSetListener {

    public final AddChildActivity activity;
    public final Calendar calendar;

    public AddChildDateListener(AddChildActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only year, month and day change, so the calendar's existing time-of-day fields carry
        // into dateOfBirthMillis. DatePicker and Calendar both count months from 0.
        calendar.set(year, month, day);
        final DateFormat format = android.text.format.DateFormat.getDateFormat(activity.getApplicationContext());
        activity.dobField.setText(format.format(calendar.getTime()));
        activity.dateOfBirthMillis = calendar.getTimeInMillis();

        // Runs after both the field text and dateOfBirthMillis have been updated.
        activity.validateDateOfBirth();
    }
}
