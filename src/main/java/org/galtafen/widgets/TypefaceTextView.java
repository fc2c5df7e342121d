/*
 * Text view that replaces any typeface it is given with FontLoader's typeface for the same style
 * and turns on subpixel text, except in the layout editor. The one-argument setTypeface forwards
 * to the two-argument one, which does all the work.
 */
package org.galtafen.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.FontLoader;

/**
 * Applies the app's font to the text.
 */
public class TypefaceTextView extends AppCompatTextView {

    public FontLoader fontLoader;

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontLoader = FontLoader.instance;
    }

    @Override
    public void setTypeface(Typeface tf) {
        // tf must be non-null; its style, for example Typeface.BOLD, selects which FontLoader
        // variant is applied.
        setTypeface(tf, tf.getStyle());
    }

    @Override
    public final void setTypeface(Typeface tf, int style) {
        if (isInEditMode())
            return;

        final Context context = getContext();

        // The field is not yet set when the super constructor calls this method
        if (fontLoader == null) {
            fontLoader = FontLoader.instance;
        }

        // The passed tf itself is discarded; only FontLoader's typeface reaches the superclass.
        super.setTypeface(fontLoader.getStyledTypeface(context, style));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
