package app.locale;

import android.content.Context;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * The drop-down list of a spinner, as DialogItemClickListener uses it: the spinner and the list's
 * adapter. AppCompatSpinner's own popup class is not public.
 */
public class SpinnerPopup extends ListPopupWindow {
    public final AppCompatSpinner spinner;
    public final ListAdapter adapter;

    public SpinnerPopup(Context context, AppCompatSpinner spinner, ListAdapter adapter) {
        super(context);
        this.spinner = spinner;
        this.adapter = adapter;
        setAdapter(adapter);
        setAnchorView(spinner);
    }
}
