/*
 * Runs one delayed animation step for FabRevealController and passes the given callback to the
 * animator so it fires when that step ends. One mode hides the fab and grows the reveal view out
 * of it. The other mode hides the reveal view and moves the fab back along an arc to the
 * controller's saved center.
 */
package app.reveal;

import android.view.View;

import com.gordonwong.materialsheetfab.animations.AnimationListener;

import animator.FabAnimator;
import animator.RevealAnimator;

import io.codetail.animation.arcanimator.Side;

public final class RevealRunnable implements Runnable {
    public final FabRevealController controller;
    public final AnimationListener callback;
    public final int mode;

    public RevealRunnable(FabRevealController controller, AnimationListener callback, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.callback = callback;
    }

    // Mode 0 grows the reveal view out of the fab; any other mode brings the fab back.
    @Override public final void run() {
        switch (mode) {
        case 0: {
            controller.fab.setVisibility(View.INVISIBLE);
            RevealAnimator revealAnimator = controller.revealAnimator;
            revealAnimator.view.setVisibility(View.VISIBLE);
            View fab = controller.fab;
            // Grows from half the fab's larger side to the reveal view's larger side: a 56 px fab
            // and a 1080x600 view go from 28 to 1080 over 450 ms, with the two interpolators in
            // the opposite order from the collapse.
            float startRadius = Math.max(fab.getWidth(), fab.getHeight()) / 2;
            View revealView = revealAnimator.view;
            revealAnimator.animateReveal(fab, startRadius, Math.max(revealView.getWidth(), revealView.getHeight()),
                    FabRevealController.SHOW_DURATION, revealAnimator.secondInterpolator, revealAnimator.interpolator, FabRevealController.EXTRA_DURATION, callback);
            break;
        }
        default: {
            controller.revealAnimator.view.setVisibility(View.INVISIBLE);
            // In right-to-left layouts the fab arcs in from the left side, otherwise from the
            // right.
            Side side = controller.revealAnimator.layoutDirection == View.LAYOUT_DIRECTION_RTL ? Side.LEFT : Side.RIGHT;
            FabAnimator fabAnimator = controller.fabAnimator;
            fabAnimator.view.setVisibility(View.VISIBLE);
            // The target is whatever saveCenter last stored; if it has not run yet, both values
            // are still 0.
            fabAnimator.animate(controller.centerX, controller.centerY, side, 0, -0.6f, callback);
            break;
        }
        }
    }
}
