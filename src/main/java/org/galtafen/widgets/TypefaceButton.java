/*
 * Button that renders with FontLoader's styled typeface outside edit mode and can take a preset
 * background from an XML attribute. The constructor reads an integer from the first attribute of
 * ThemeIds.themeColorIds: values 1 and 4 swap in a drawable with white text, and 5 clears the
 * background. Both setTypeface overloads end in the two-argument one, which keeps only the style
 * of the typeface it is given. A press is ignored while the parent view is already pressed.
 */
package org.galtafen.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.tasks.ThemeIds;

import app.ui.FontLoader;

import org.galtafen.app.R;

/** A Button & UI helper */
public class TypefaceButton extends AppCompatButton {

    /**
     * Holds FontLoader.instance; setTypeface may assign it before the constructor does.
     */
    public FontLoader fontLoader;

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        fontLoader = FontLoader.instance;

        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, ThemeIds.themeColorIds, 0, 0);

            try {
                // Any other value, including the default 0 when the attribute is unset, keeps the
                // theme's background and text color.
                int backgroundStyle = array.getInt(0, 0);
                switch (backgroundStyle) {
                    case 1:
                        Drawable solidBackground = context.getResources().getDrawable(R.drawable.btn_background_solid);
                        setBackgroundDrawable(solidBackground);
                        setTextColor(context.getResources().getColor(android.R.color.white));
                        break;

                    case 4:
                        Drawable facebookBackground = context.getResources().getDrawable(R.drawable.btn_background_fb);
                        setBackgroundDrawable(facebookBackground);
                        setTextColor(context.getResources().getColor(android.R.color.white));
                        break;

                    case 5:
                        setBackground(null);
                        break;
                }
            } finally {
                // finally recycles the TypedArray even if a resource lookup throws.
                array.recycle();
            }
        }
    }

    // Don't show the pressed state when the parent view is already pressed
    @Override
    public void setPressed(boolean pressed) {
        // Only presses are filtered; setPressed(false) always reaches the superclass, so releasing
        // is never blocked.
        if (pressed && (getParent() instanceof View) && ((View)getParent()).isPressed())
            return;

        super.setPressed(pressed);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // A null typeface throws NullPointerException on getStyle.
        setTypeface(tf, tf.getStyle());
    }

    @Override
    public final void setTypeface(Typeface tf, int style) {
        // In the layout editor this returns before super.setTypeface, so the preview keeps the
        // default font.
        if (isInEditMode())
            return;

        Context context = getContext();

        // The field is not yet set when the super constructor calls this method
        if (fontLoader == null) {
            fontLoader = FontLoader.instance;
        }

        // tf only supplies the style; FontLoader provides the typeface for that style, and the
        // subpixel flag is OR-ed into the existing paint flags.
        super.setTypeface(fontLoader.getStyledTypeface(context, style));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
