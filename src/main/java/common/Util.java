package common;

import android.view.View;

import java.util.Objects;

/**
 * Helpers of the library fragments in app.locale.
 */
public final class Util {
    private Util() {
    }

    /**
     * The null check left in front of code that can't be reached.
     */
    public static void reject(Object owner) {
        Objects.requireNonNull(owner);
    }

    /**
     * How a fragment's view shows: 2 visible, 3 gone, 4 invisible (also a visible view with no
     * alpha).
     */
    public static int stateOf(View view) {
        if (view.getAlpha() == 0f && view.getVisibility() == View.VISIBLE) {
            return 4;
        }
        switch (view.getVisibility()) {
            case View.VISIBLE:
                return 2;
            case View.GONE:
                return 3;
            default:
                return 4;
        }
    }
}
