package animator;

import android.view.View;
import android.view.animation.Interpolator;

import com.gordonwong.materialsheetfab.animations.AnimationListener;

import com.gordonwong.materialsheetfab.animations.FabAnimation;

import io.codetail.animation.arcanimator.Side;

/**
 * Moves a view (the floating button, or the overlay it is given for) with material-sheet-fab's
 * FabAnimation, keeping the view and interpolator where the app reads them.
 */
public class FabAnimator extends FabAnimation {
    /**
     * How long the button takes to travel back along its arc.
     */
    public static final long DURATION = 750;

    public final View view;
    public final Interpolator interpolator;

    public FabAnimator(View view, Interpolator interpolator) {
        super(view, interpolator);
        this.view = view;
        this.interpolator = interpolator;
    }

    /**
     * Shows the view and moves its centre along an arc to (x, y) in its parent, scaling it by
     * scale on the way; the listener hears the end.
     */
    public final void animate(int x, int y, Side side, int arcDegrees, float scale, AnimationListener listener) {
        morphFromSheet(x, y, side, arcDegrees, scale, DURATION, listener);
    }
}
