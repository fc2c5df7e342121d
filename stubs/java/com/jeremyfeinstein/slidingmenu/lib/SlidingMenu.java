package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import menu.AboveView;

/**
 * Stand-in for the SlidingMenu view (com.jeremyfeinstein.slidingmenu.lib), which no registry serves.
 * Written from its callers (InboxActivity, InboxFragment, PollRunnable, MessageClickListener): a
 * frame with a menu behind and the content above it ({@link #panel}); the content slides aside to
 * show the menu, by a call or by a horizontal drag.
 */
public class SlidingMenu extends FrameLayout {
	/** Mode: the menu is on the left. */
	public static final int LEFT = 0;
	/** Mode: the menu is on the right. */
	public static final int RIGHT = 1;
	/** Touch mode above: a drag from the content's edge opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Touch mode above: a drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Touch mode above: only calls open the menu. */
	public static final int TOUCHMODE_NONE = 2;
	/** attachToActivity: the whole window, action bar included, slides. */
	public static final int SLIDING_WINDOW = 0;

	/** The content view, which slides aside to show the menu. */
	public final AboveView panel;
	/** The menu, behind the content. */
	public final FrameLayout behind;

	public int mode = LEFT;
	public int touchMode = TOUCHMODE_MARGIN;
	public int behindOffset;
	public float behindScrollScale = 0.33f;
	public boolean fadeEnabled = true;
	public float fadeDegree = 0.33f;
	public Drawable shadow;
	public int shadowWidth;

	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private float downX, downY, startTranslation;
	private boolean dragging;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		panel = new AboveView(context, this);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The width of the content that stays in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	/**
	 * Puts this view between the window's decor view and its child (SLIDING_WINDOW, the only style
	 * here), so the whole window, action bar included, slides. The child gets the theme's window
	 * background, which it no longer has behind it.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
		View content = host.getChildAt(0);
		content.setBackgroundResource(background);
		host.removeView(content);
		host.addView(this);
		setContent(content);
	}

	public void setContent(View content) {
		panel.removeAllViews();
		panel.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showContent(false);
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public void showMenu(boolean animate) {
		panel.moveToItem(0, 0, animate, false);
	}

	public void showContent(boolean animate) {
		panel.moveToItem(1, 0, animate, false);
	}

	public boolean isMenuShowing() {
		return panel.getCurrentItem() == 0 || panel.getCurrentItem() == 2;
	}

	/** How far the content moves to show the whole menu. */
	public int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** The content's offset for an item: 0 the left menu, 1 the content, 2 the right menu. */
	public float offsetFor(int item) {
		if (item == 0) return menuWidth();
		if (item == 2) return -menuWidth();
		return 0f;
	}

	/** 0 with the content in place, 1 with the menu fully shown. */
	public float openFraction() {
		int w = menuWidth();
		return w == 0 ? 0f : Math.min(1f, Math.abs(panel.getTranslationX()) / w);
	}

	/** Places the menu for the content's current offset (it scrolls at behindScrollScale). */
	public void onPanelMoved() {
		float rest = (1f - openFraction()) * menuWidth() * behindScrollScale;
		behind.setTranslationX(mode == RIGHT ? rest : -rest);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = menuWidth();
		for (int i = 0; i < behind.getChildCount(); i++) {
			View child = behind.getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.width != w) {
				lp.width = w;
				lp.gravity = mode == RIGHT ? android.view.Gravity.END : android.view.Gravity.START;
				child.setLayoutParams(lp);
			}
		}
		if (changed && !dragging) {
			panel.setTranslationX(offsetFor(panel.getCurrentItem()));
			onPanelMoved();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float tx = panel.getTranslationX();
		if (tx == 0f) return;
		int edge = (int) (tx > 0 ? tx : getWidth() + tx);
		if (fadeEnabled) {
			fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1f - openFraction())), 0, 0, 0));
			if (tx > 0) canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
			else canvas.drawRect(edge, 0, getWidth(), getHeight(), fadePaint);
		}
		if (shadow != null && shadowWidth > 0) {
			if (tx > 0) shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			else shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	/** Whether a drag starting at x may move the content. */
	private boolean canDragFrom(float x) {
		if (isMenuShowing()) return true;
		if (touchMode == TOUCHMODE_FULLSCREEN) return true;
		if (touchMode == TOUCHMODE_NONE) return false;
		int margin = (int) (48 * getResources().getDisplayMetrics().density);
		return mode == RIGHT ? x > getWidth() - margin : x < margin;
	}

	/** Whether x lies on the part of the content still in sight beside the open menu. */
	private boolean onVisibleContent(float x) {
		float tx = panel.getTranslationX();
		return tx > 0 ? x >= tx : x <= getWidth() + tx;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startTranslation = panel.getTranslationX();
				dragging = false;
				// A touch on the content beside the open menu belongs to this view (it closes the menu).
				return isMenuShowing() && onVisibleContent(downX);
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX, dy = ev.getY() - downY;
				// A closed menu opens only by dragging the content away from the menu's side (leftwards for RIGHT).
				boolean opening = mode == RIGHT ? dx < 0 : dx > 0;
				if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canDragFrom(downX)
						&& (isMenuShowing() || opening)) {
					dragging = true;
				}
				return dragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return isMenuShowing() || canDragFrom(ev.getX());
			case MotionEvent.ACTION_MOVE: {
				float dx = ev.getX() - downX;
				if (!dragging && Math.abs(dx) > touchSlop) dragging = true;
				if (dragging) {
					float open = mode == RIGHT ? -menuWidth() : menuWidth();
					float t = startTranslation + dx;
					t = mode == RIGHT ? Math.max(open, Math.min(0f, t)) : Math.min(open, Math.max(0f, t));
					panel.setTranslationX(t);
					onPanelMoved();
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					if (openFraction() > 0.5f) showMenu(true);
					else showContent(true);
				} else if (isMenuShowing()) {
					showContent(true);
				}
				dragging = false;
				return true;
			default:
				return true;
		}
	}
}
