/*
 * Sets the app's typeface on the text it covers, resolved once when the span is made, then applied
 * both when text is measured and when it is drawn, so measured widths match the drawn glyphs.
 */
package text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.ui.FontLoader;

/**
 * Draws a screen title in the app's typeface.
 */
public final class TitleSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public TitleSpan(Context context) {
        this.typeface = FontLoader.getStyledTypeface(context, Typeface.NORMAL);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // ORs in subpixel positioning and keeps the paint's other flags as they were.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
