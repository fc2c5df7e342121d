/*
 * Two static arrays of theme attribute ids, one entry each.
 */
package app.tasks;

import org.galtafen.app.R;

public abstract class ThemeIds {

    public static final int[] themeColorIds = new int[]{
            R.attr.backgroundStyle
    };

    public static final int[] themeStyleIds = new int[]{
            R.attr.maxScrollHeight,
    };
}
