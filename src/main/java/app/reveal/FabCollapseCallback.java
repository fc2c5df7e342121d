package app.reveal;

import animation.AnimationEndListener;

public final class FabCollapseCallback extends AnimationEndListener {
  public final FabRevealController fabController;

  public FabCollapseCallback(FabRevealController controller) {
    this.fabController = controller;
  }

  @Override public final void onAnimationEnd() {
    // Cleared first, because animateCollapse below ignores calls while busy and would only queue
    // this one again.
    fabController.busy = false;

    if (fabController.pendingAction) {
      fabController.animateCollapse();
      fabController.pendingAction = false;
    }
  }
}
