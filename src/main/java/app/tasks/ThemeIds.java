package app.tasks;

/**
 * Each array holds one id, so index 0 is the only valid index.
 */
public abstract class ThemeIds {

    public static final int[] themeColorIds = new int[]{
            2130903829
    };

    public static final int[] themeStyleIds = new int[]{
            2130904008,
    };
}
