/*
 * When an animation ends, clears the controller's busy flag and, if a collapse was requested while
 * busy, starts it now and then clears that request.
 */
package app.reveal;

import com.gordonwong.materialsheetfab.animations.AnimationListener;

public final class FabCollapseCallback extends AnimationListener {
  public final FabRevealController fabController;

  public FabCollapseCallback(FabRevealController controller) {
    this.fabController = controller;
  }

  @Override public final void onEnd() {
    fabController.busy = false;

    if (fabController.pendingAction) {
      fabController.animateCollapse();
      fabController.pendingAction = false;
    }
  }
}
