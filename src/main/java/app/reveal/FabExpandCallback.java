/*
 * When an animation ends, calls the next listener if one is set, then clears the controller's
 * expanded flag so that animateCollapse can start again.
 */
package app.reveal;

import com.gordonwong.materialsheetfab.animations.AnimationListener;

public final class FabExpandCallback extends AnimationListener {
  public final FabRevealController fabController;
  public final AnimationListener nextCallback;

  public FabExpandCallback(FabRevealController controller) {
    this.fabController = controller;
    this.nextCallback = null;
  }

  @Override public final void onEnd() {
    if (nextCallback != null) nextCallback.onEnd();

    fabController.expanded = false;
  }
}
