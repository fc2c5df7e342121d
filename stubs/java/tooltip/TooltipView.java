package tooltip;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the tooltip library's view (not served): a full-window layer that shows a text bubble
 * against the builder's anchor (above it, below it or centred on it) and hides at the first touch,
 * telling the builder's callback.
 */
public class TooltipView extends FrameLayout {
	/** Told when a tooltip hides. */
	public interface Callback {
		void onTooltipClose(TooltipView view);
	}

	public final TooltipBuilder builder;
	public final TextView bubble;

	public TooltipView(Context context, TooltipBuilder builder) {
		super(context);
		this.builder = builder;
		bubble = new TextView(context, null, builder.styleAttr, builder.styleRes);
		bubble.setText(builder.text);
		bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
		if (builder.maxWidth > 0) bubble.setMaxWidth(builder.maxWidth);
		addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (builder.showDelay > 0) {
			setVisibility(View.INVISIBLE);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			}, builder.showDelay);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int[] self = new int[2];
		getLocationOnScreen(self);
		// The anchor's rectangle, in this view's coordinates.
		int ax, ay, aw = 0, ah = 0;
		if (builder.anchorView != null) {
			int[] loc = new int[2];
			builder.anchorView.getLocationOnScreen(loc);
			ax = loc[0] - self[0];
			ay = loc[1] - self[1];
			aw = builder.anchorView.getWidth();
			ah = builder.anchorView.getHeight();
		} else {
			Point p = builder.anchorPoint != null ? builder.anchorPoint : new Point(getWidth() / 2, getHeight() / 2);
			ax = p.x - self[0];
			ay = p.y - self[1];
		}
		int bw = bubble.getMeasuredWidth(), bh = bubble.getMeasuredHeight();
		int x = ax + aw / 2 - bw / 2;
		int y;
		if (builder.position == TooltipPosition.TOP) {
			y = ay - bh;
		} else if (builder.position == TooltipPosition.BOTTOM) {
			y = ay + ah;
		} else {
			y = ay + ah / 2 - bh / 2;
		}
		x = Math.max(0, Math.min(x, getWidth() - bw));
		y = Math.max(0, Math.min(y, getHeight() - bh));
		bubble.layout(x, y, x + bw, y + bh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			hide();
		}
		return true;
	}

	/** Takes the tooltip off the window and tells the callback. */
	public void hide() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) return;
		parent.removeView(this);
		if (builder.callback != null) builder.callback.onTooltipClose(this);
	}
}
