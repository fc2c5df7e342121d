package animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.gordonwong.materialsheetfab.animations.AnimationListener;

/**
 * The sheet's circular reveal around the floating button, with the sheet's colour running between
 * the button's colour and its own (in the spirit of material-sheet-fab's MaterialSheetAnimation,
 * whose public members don't cover these calls).
 */
public class RevealAnimator {
    public final View view;
    public final int sheetColor;
    public final int fabColor;
    public final Interpolator interpolator;
    public final Interpolator secondInterpolator;
    public final int layoutDirection;

    public RevealAnimator(View view, int sheetColor, int fabColor, Interpolator interpolator) {
        this.view = view;
        this.sheetColor = sheetColor;
        this.fabColor = fabColor;
        this.interpolator = interpolator;
        this.secondInterpolator = new DecelerateInterpolator();
        this.layoutDirection = view.getResources().getConfiguration().getLayoutDirection();
    }

    /**
     * Reveals (endRadius larger) or hides (endRadius smaller) the sheet in a circle centred on the
     * button, over duration with revealInterpolator; the colour runs from the button's to the
     * sheet's when revealing and back when hiding, over colorDuration. The listener, if any, hears
     * the end of the reveal.
     */
    public final void animateReveal(View fab, float startRadius, float endRadius, long duration, Interpolator revealInterpolator,
                                    Interpolator colorInterpolator, long colorDuration, final AnimationListener listener) {
        int[] fabLocation = new int[2];
        int[] sheetLocation = new int[2];
        fab.getLocationInWindow(fabLocation);
        view.getLocationInWindow(sheetLocation);
        int centerX = fabLocation[0] - sheetLocation[0] + fab.getWidth() / 2;
        int centerY = fabLocation[1] - sheetLocation[1] + fab.getHeight() / 2;

        Animator reveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        reveal.setDuration(duration);
        reveal.setInterpolator(revealInterpolator);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });

        boolean revealing = endRadius > startRadius;
        ValueAnimator colour = ValueAnimator.ofArgb(revealing ? fabColor : sheetColor, revealing ? sheetColor : fabColor);
        colour.setDuration(colorDuration);
        colour.setInterpolator(colorInterpolator);
        colour.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });

        reveal.start();
        colour.start();
    }
}
