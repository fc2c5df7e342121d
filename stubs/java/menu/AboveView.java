package menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's content view (not served): it holds the window's content
 * and slides aside to show the menu. Items: 0 the left menu page, 1 the content, 2 the right menu
 * page; a menu page on the side the menu is not on means the menu's own side.
 */
public class AboveView extends FrameLayout {
	public final SlidingMenu menu;
	private int currentItem = 1;
	private ValueAnimator animator;

	public AboveView(Context context, SlidingMenu menu) {
		super(context);
		this.menu = menu;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows the item: smooth slides there, otherwise it jumps; without always, moving to the item
	 * already shown does nothing. The callers pass no velocity (0), so the slide has one speed.
	 */
	public void moveToItem(int item, int velocity, boolean smooth, boolean always) {
		item = item < 1 ? 0 : (item > 1 ? 2 : 1);
		if (menu.mode == SlidingMenu.RIGHT && item == 0) item = 2;
		if (menu.mode == SlidingMenu.LEFT && item == 2) item = 0;
		float target = menu.offsetFor(item);
		if (!always && item == currentItem && getTranslationX() == target) return;
		currentItem = item;
		if (animator != null) animator.cancel();
		if (!smooth || menu.getWidth() == 0) {
			setTranslationX(target);
			menu.onPanelMoved();
			return;
		}
		animator = ValueAnimator.ofFloat(getTranslationX(), target);
		animator.setDuration(250L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setTranslationX((Float) a.getAnimatedValue());
				menu.onPanelMoved();
			}
		});
		animator.start();
	}
}
