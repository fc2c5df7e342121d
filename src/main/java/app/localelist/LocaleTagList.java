package app.localelist;

import android.os.LocaleList;

/**
 * A locale list made from language tags, as app.locale.LocaleUtils uses it (AndroidX's
 * LocaleListCompat keeps its list private).
 */
public class LocaleTagList {
    public final LocaleList delegate;

    public LocaleTagList(LocaleList delegate) {
        this.delegate = delegate;
    }

    /**
     * Comma-separated tags, e.g. "en-US,fr".
     */
    public static LocaleTagList forLanguageTags(String tags) {
        return new LocaleTagList(LocaleList.forLanguageTags(tags));
    }
}
