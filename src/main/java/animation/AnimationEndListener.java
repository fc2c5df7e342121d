package animation;

import com.gordonwong.materialsheetfab.animations.AnimationListener;

/**
 * The end callback of the sheet animations: material-sheet-fab's AnimationListener, whose end hook
 * the app names onAnimationEnd.
 */
public abstract class AnimationEndListener extends AnimationListener {

    public void onAnimationEnd() {
    }

    @Override
    public void onEnd() {
        onAnimationEnd();
    }
}
