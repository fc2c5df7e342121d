/*
 * Maps Typeface style constants to Source Sans Pro asset files and creates each file's Typeface
 * once. The result is kept in a static map keyed by file name and shared across all contexts.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public final class FontLoader {

    public static final FontLoader instance = new FontLoader();
    public static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>(4);

    /**
     * Italic and bold-italic both return the Light file, and any unlisted style falls to Regular.
     */
    public static Typeface getStyledTypeface(Context context, int style) {
        switch (style) {
            case Typeface.BOLD:
                return getCachedTypeface(context, "SourceSansPro-Bold.ttf");
            case Typeface.ITALIC:
                return getCachedTypeface(context, "SourceSansPro-Light.ttf");
            case Typeface.BOLD_ITALIC:
                return getCachedTypeface(context, "SourceSansPro-Light.ttf");
            case Typeface.NORMAL:
            default:
                return getCachedTypeface(context, "SourceSansPro-Regular.ttf");
        }
    }

    public static Typeface getCachedTypeface(Context context, String name) {
        Typeface cached = cache.get(name);
        // On a miss the font is loaded from fonts/ plus the name and stored. Later calls for the
        // same name return that stored object.
        if (cached == null) {
            cached = Typeface.createFromAsset(context.getResources().getAssets(),
                    "fonts/".concat(name));
            cache.put(name, cached);
        }
        return cached;
    }

}
