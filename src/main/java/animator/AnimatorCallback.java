package animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener of a view animation run through a FabAnimator; kind 1 takes the view away (GONE) once
 * it has faded out.
 */
public final class AnimatorCallback extends AnimatorListenerAdapter {
    public final FabAnimator animator;
    public final int kind;

    public AnimatorCallback(FabAnimator animator, int kind) {
        this.animator = animator;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 1:
                animator.view.setVisibility(View.GONE);
                break;
        }
    }
}
