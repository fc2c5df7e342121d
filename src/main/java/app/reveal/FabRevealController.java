/*
 * Drives the fab's reveal and collapse using three animators that share one interpolator loaded
 * from resources: one for the fab, one for the reveal view and one for the menu. The constructor
 * hides the reveal view and menu and attaches click, touch and layout listeners that call back
 * into this controller. animateCollapse fades the menu and shrinks the reveal circle toward the
 * fab. After a delay it posts a RevealRunnable that hides the reveal view and moves the fab back
 * to the center stored by saveCenter. The flags expanded, busy and pendingAction are shared with
 * the callback classes, which clear them when animations end.
 */
package app.reveal;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;


import animator.AnimatorCallback;
import animator.FabAnimator;
import animator.RevealAnimator;

import app.inbox.InboxItemClickListener;

import app.locale.ClickListener;

import layout.LayoutListener;

import org.galtafen.app.R;
import org.galtafen.widgets.Fab;

public final class FabRevealController {
  public static final int SHOW_DURATION = 600;
  /**
   * 600 * 0.75 gives 450 ms, used by RevealRunnable when it grows the reveal view.
   */
  public static final int EXTRA_DURATION = (int) (SHOW_DURATION * 0.75);
  public static final int HIDE_ALPHA_DURATION = SHOW_DURATION;

  public static final int HIDE_DURATION = 750;
  /**
   * 600 * 1.5 gives 900 ms, passed to the collapse's reveal animation.
   */
  public static final int CIRCLE_DURATION = (int) (SHOW_DURATION * 1.5);

  /**
   * 600 * 0.3 gives 180 ms, the delay before the fab starts returning during a collapse.
   */
  public static final int DELAY_OFFSET = (int) (SHOW_DURATION * 0.3);

  public final View fab;
  public final FabAnimator fabAnimator;
  public final RevealAnimator revealAnimator;
  public final FabAnimator menuAnimator;

  public InboxItemClickListener listener;
  /**
   * Set to true when a collapse starts and cleared by FabExpandCallback; while it is true, further
   * collapse requests are ignored.
   */
  public boolean expanded;
  /**
   * Cleared by FabCollapseCallback; while it is true, a collapse request is only recorded in
   * pendingAction.
   */
  public boolean busy;
  public boolean pendingAction;

  /**
   * Written by saveCenter and read by RevealRunnable as the point the fab moves back to.
   */
  public int centerX;
  public int centerY;

  public FabRevealController(Fab fab, View revealView, View menu, int sheetColor, int fabColor) {
    Interpolator interpolator = AnimationUtils.loadInterpolator(revealView.getContext(), R.interpolator.msf_interpolator);
    FabAnimator fabAnimator = new FabAnimator(fab, interpolator);
    RevealAnimator revealAnimator = new RevealAnimator(revealView, sheetColor, fabColor, interpolator);
    FabAnimator menuAnimator = new FabAnimator(menu, interpolator);

    this.fab = fab;
    this.fabAnimator = fabAnimator;
    this.revealAnimator = revealAnimator;
    this.menuAnimator = menuAnimator;
    // Both overlay views start hidden; RevealRunnable and the animators make them visible when
    // needed.
    revealView.setVisibility(View.INVISIBLE);
    menuAnimator.view.setVisibility(View.GONE);
    fab.setOnClickListener(new ClickListener(this, 6));
    menuAnimator.view.setOnTouchListener(new OverlayTouchListener(this, 1));
    fab.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 4));
  }

  public final void animateCollapse() {
    if (!busy && !expanded) {
      expanded = true;
      View menu = menuAnimator.view;
      menu.animate()
          .alpha(0f)
          .setDuration(HIDE_ALPHA_DURATION)
          .setInterpolator(menuAnimator.interpolator)
          .setListener(new AnimatorCallback(menuAnimator, 1))
          .start();
      FabExpandCallback expandCallback = new FabExpandCallback(this);
      View revealView = revealAnimator.view;
      // Radii shrink from the reveal view's larger side to half the fab's larger side; a 1080x600
      // view and a 56 px fab go from 1080 to 28, using integer division.
      float startRadius = Math.max(revealView.getWidth(), revealView.getHeight());
      float endRadius = Math.max(fab.getWidth(), fab.getHeight()) / 2;
      revealAnimator.animateReveal(fab, startRadius, endRadius, SHOW_DURATION, revealAnimator.interpolator, revealAnimator.secondInterpolator, CIRCLE_DURATION, null);
      (new Handler()).postDelayed(new RevealRunnable(this, expandCallback, 1), DELAY_OFFSET);
    } else {
      // A request made during a collapse that is not busy is dropped rather than queued.
      if (busy) pendingAction = true;
    }
  }

  // Stores the center point of the fab.
  public final void saveCenter() {
    // The translation read here is subtracted again below with the same value, so the center
    // equals half the size plus getX(), which already includes translation; x 900 and width 56
    // give centerX 928.
    float translationX = fab.getTranslationX();
    float translationY = fab.getTranslationY();
    float centerOffsetX = fab.getWidth() / 2 + fab.getX();
    this.centerX = Math.round(translationX - fab.getTranslationX() + centerOffsetX);
    float centerOffsetY = fab.getHeight() / 2 + fab.getY();
    this.centerY = Math.round(translationY - fab.getTranslationY() + centerOffsetY);
  }
}
