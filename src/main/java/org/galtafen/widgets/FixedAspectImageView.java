package org.galtafen.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that will resize the target measure to a 4:3 (width: height) ratio.
 */
public class FixedAspectImageView extends AppCompatImageView {

    public FixedAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Integer division runs first: width 301 gives 301 / 4 * 3 = 225, not 225.75.
        // heightMeasureSpec is ignored.
        int width = getMeasuredWidth();

        // ratio 4 to 3
        setMeasuredDimension(width, width / 4 * 3);
    }
}
