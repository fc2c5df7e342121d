/*
 * Measures the horizontal pixel position of a character in the complaint input and posts a
 * CursorScrollRunnable that moves the suggestion popup to that position.
 */
package app.activity;

import android.text.Layout;

import org.galtafen.activities.ReportSickActivity;

/**
 * Moves suggestions list when cursor is moved.
 */
public final class CursorPositionRunnable implements Runnable {
	public final ReportSickActivity activity;
	public final int        charOffset;
	public final int                baseOffset;

	public CursorPositionRunnable(ReportSickActivity activity, int charOffset, int baseOffset) {
		this.activity = activity;
		this.charOffset = charOffset;
		this.baseOffset = baseOffset;
	}

	@Override
	public void run() {
		// getLayout can be null before the view is laid out; any exception simply skips this move.
		try {
			Layout layout = activity.complaintsInput.getLayout();
			float start = layout.getPrimaryHorizontal(charOffset);
			activity.complaintsInput.post(new CursorScrollRunnable(this, start));
		} catch (Exception e) {
		}
	}
}
