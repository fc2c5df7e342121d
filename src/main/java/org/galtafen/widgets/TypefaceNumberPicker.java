/*
 * NumberPicker that restyles each EditText child as it is added, giving it FontLoader's normal
 * typeface and the question text size and making it non-focusable. All four addView overloads call
 * the superclass first and then applyTypeface, so any EditText passed through addView is restyled.
 */
package org.galtafen.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import app.ui.FontLoader;

import org.galtafen.app.R;

//
// A number picker that adds a custom typeface to all child text fields
//
public class TypefaceNumberPicker extends NumberPicker {

    /**
     * Assigned only after super returns, so any applyTypeface call made from the superclass
     * constructor sees it as null.
     */
    public final Context context;

    public TypefaceNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void applyTypeface(View view) {
        if (isInEditMode()) {
            return;
        }
        // Other view types are left untouched.
        if (view instanceof EditText) {
            FontLoader fontLoader = FontLoader.instance;
            EditText et = (EditText) view;
            et.setTypeface(fontLoader.getStyledTypeface(context, Typeface.NORMAL));
            // getDimension already returns pixels, so the size is applied as PX; SP would scale it
            // a second time.
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_question));
            // Without focus the field cannot receive keyboard input, so the value cannot be typed
            // in.
            et.setFocusable(false);
        }
    }

    @Override
    public final void addView(View child) {
        super.addView(child);
        applyTypeface(child);
    }

    @Override
    public final void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTypeface(child);
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTypeface(child);
    }

    @Override
    public final void addView(View child, int width, int height) {
        super.addView(child, width, height);
        applyTypeface(child);
    }
}
