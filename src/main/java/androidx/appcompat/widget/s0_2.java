package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * The drop-down list of a spinner, as DialogItemClickListener uses it: the spinner (V) and the
 * list's adapter (S). AppCompatSpinner's own popup class is not public.
 */
public class s0_2 extends ListPopupWindow {
    public final AppCompatSpinner V;
    public final ListAdapter S;

    public s0_2(Context context, AppCompatSpinner spinner, ListAdapter adapter) {
        super(context);
        this.V = spinner;
        this.S = adapter;
        setAdapter(adapter);
        setAnchorView(spinner);
    }
}
