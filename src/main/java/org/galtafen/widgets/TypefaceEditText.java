/*
 * Text input that uses FontLoader's styled typeface and reports caret moves to the
 * ReportSickActivity held by each registered ActivityHolder. onSelectionChanged compares the
 * selection start with each activity's selectedTermIndex and, when they differ, stores it and
 * calls updateSuggestions.
 */
package org.galtafen.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import app.ui.FontLoader;

import java.util.ArrayList;

import org.galtafen.activities.ReportSickActivity;

import app.activity.ActivityHolder;

/**
 * An edit text using the app's font that reports selection changes to the registered watchers.
 */
public class TypefaceEditText extends TextInputEditText {
    /**
     * Each holder's activity is dereferenced on every selection change, so a holder with a null
     * activity makes onSelectionChanged throw.
     */
    public final ArrayList<ActivityHolder> watchers = new ArrayList<>();

    public FontLoader fontLoader;

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        fontLoader = FontLoader.instance;
    }

    @Override
    public void setTypeface(Typeface tf) {
        // A null typeface throws NullPointerException on getStyle.
        setTypeface(tf, tf.getStyle());
    }

    @Override
    public final void setTypeface(Typeface tf, int style) {
        if (isInEditMode())
            return;

        Context context = getContext();

        // The field is not yet set when the super constructor calls this method
        if (fontLoader == null) {
            fontLoader = FontLoader.instance;
        }

        // Only the style of tf is used; the actual typeface comes from FontLoader.
        super.setTypeface(fontLoader.getStyledTypeface(context, style));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void onSelectionChanged(final int selStart, final int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The list is still null if this runs during the superclass constructor, before field
        // initializers.
        if (watchers == null) {
            return;
        }

        // An activity registered twice is updated on the first pass and skipped on the second,
        // since its index then already equals selStart.
        for (ActivityHolder watcher : watchers) {
            ReportSickActivity activity = watcher.activity;
            // Suggestions are recomputed only when the selection start moves; a repeated callback
            // at the same position does nothing.
            if (selStart != activity.selectedTermIndex) {
                if (selStart == selEnd) { // Use the cursor position, or 0 when a range is selected
                    activity.selectedTermIndex = selStart;
                } else {
                    activity.selectedTermIndex = 0;
                }
                activity.selectedTermIndex = selStart;
                activity.updateSuggestions();
            }
        }
    }
}
