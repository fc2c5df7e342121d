package tooltip;

import android.graphics.Point;
import android.view.View;

/**
 * Stand-in for the tooltip library's builder (not served): what InboxFragment sets before it makes
 * a {@link TooltipView}. The anchor is a view or a point in screen coordinates; once built
 * ({@link #completed}) it must not change.
 */
public class TooltipBuilder {
	public Point anchorPoint;
	public View anchorView;
	public TooltipPosition position = TooltipPosition.BOTTOM;
	/** Text size in sp. */
	public int textSize = 14;
	/** Milliseconds before the bubble shows. */
	public long showDelay;
	/** Largest bubble width in px; 0 for none. */
	public int maxWidth;
	public CharSequence text;
	public boolean once;
	/** Whether the bubble has an arrow; the stand-in draws none. */
	public boolean showArrow;
	/** The text view's default style attribute and style resource (padding, background, colours). */
	public int styleAttr;
	public int styleRes;
	/** Told when the tooltip hides. */
	public TooltipView.Callback callback;
	public boolean completed;

	public final void throwIfCompleted() {
		if (completed) {
			throw new IllegalStateException("Builder cannot be modified");
		}
	}
}
