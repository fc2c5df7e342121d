package app.reveal;

import animation.AnimationEndListener;

public final class FabExpandCallback extends AnimationEndListener {
  public final FabRevealController fabController;
  public final AnimationEndListener nextCallback;

  public FabExpandCallback(FabRevealController controller) {
    this.fabController = controller;
    this.nextCallback = null;
  }

  @Override public final void onAnimationEnd() {
    if (nextCallback != null) nextCallback.onAnimationEnd();

    // Reset after any chained listener runs, so animateCollapse accepts a new request once this
    // animation ends.
    fabController.expanded = false;
  }
}
