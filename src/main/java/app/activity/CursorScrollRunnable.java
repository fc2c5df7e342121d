/*
 * Places the suggestion popup at the measured cursor offset, clamped to the input's width, and
 * calls show again if the popup is already open so the new offset is applied.
 */
package app.activity;

/**
 * Moves the suggestion popup horizontally to the measured offset.
 */
public final class CursorScrollRunnable implements Runnable {

	public final CursorPositionRunnable cursorRunnable;
	public final float              scrollOffset;

	public CursorScrollRunnable(CursorPositionRunnable cursorRunnable,
			float scrollOffset) {
		this.cursorRunnable = cursorRunnable;
		this.scrollOffset = scrollOffset;
	}

	@Override
	public void run() {
		float newOffset = scrollOffset;
		// Example: with width 600, base 100 and offset 550, the sum is 650, which is over 600, so
		// the popup uses 500 and base plus offset equals the width.
		if (cursorRunnable.baseOffset + scrollOffset > cursorRunnable.activity.complaintsInput
				.getWidth()) {
			newOffset = cursorRunnable.activity.complaintsInput.getWidth()
					- cursorRunnable.baseOffset;
		}
		cursorRunnable.activity.suggestionPopup.setHorizontalOffset((int) newOffset);
		if (cursorRunnable.activity.suggestionPopup.isShowing())
			cursorRunnable.activity.suggestionPopup.show();
	}
}
