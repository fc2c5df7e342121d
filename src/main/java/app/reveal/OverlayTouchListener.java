package app.reveal;

import android.view.MotionEvent;
import android.view.View;

/**
 * The app's merged touch listener; kind 1 is FabRevealController's overlay: a touch on it hides the
 * sheet and is consumed.
 */
public final class OverlayTouchListener implements View.OnTouchListener {

    public final Object owner;
    public final int kind;

    public OverlayTouchListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                ((FabRevealController) owner).animateCollapse();
                return true;
            default:
                return false;
        }
    }
}
