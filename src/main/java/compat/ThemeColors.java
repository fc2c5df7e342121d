package compat;

import android.content.Context;

import org.galtafen.app.R;

public final class ThemeColors {

	private ThemeColors() {
	}

	/**
	 * The colour of the notification light, the one the notifications use.
	 */
	public static int getColor(Context context) {
		return context.getResources().getColor(R.color.sHeaderBackground);
	}
}
