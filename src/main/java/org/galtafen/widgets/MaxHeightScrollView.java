/*
 * ScrollView that caps its measured height at maxHeight pixels. The cap is read in the constructor
 * from the first attribute of ThemeIds.themeStyleIds.
 */
package org.galtafen.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.tasks.ThemeIds;

/**
 * A scroll view supporting a maximum height.
 */
public class MaxHeightScrollView extends ScrollView {
    public int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, or without XML attributes, maxHeight stays 0 and every measure
        // caps the height at 0.
        if (isInEditMode()) {
            return;
        }

        if (attrs == null) {
            return;
        }

        // Default height is 200
        TypedArray array = context.obtainStyledAttributes(attrs, ThemeIds.themeStyleIds);
        // The fallback 200 is used as raw pixels, not dp.
        maxHeight = array.getDimensionPixelSize(0, 200);
        array.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets shorter content measure smaller and replaces the parent's height spec. With
        // maxHeight 200 and 500px of content, the view measures 200 and scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
