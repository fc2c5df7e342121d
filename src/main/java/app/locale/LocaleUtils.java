/*
 * Converts locale lists between platform Configuration objects and the app's LocaleTagList by
 * writing them out as a comma-separated language tag string and parsing that string back. A
 * separate helper copies locales into an overlay configuration only when they have changed.
 */
package app.locale;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.localelist.LocaleTagList;
import androidx.core.util.ObjectsCompat;

@androidx.annotation.RequiresApi(Build.VERSION_CODES.N)
public abstract class LocaleUtils {

    public static void updateLocales(@NonNull Configuration old,
                                     @NonNull Configuration incoming,
                                     @NonNull Configuration overlay) {
        LocaleList oldLocales = old.getLocales();
        LocaleList newLocales = incoming.getLocales();
        // ObjectsCompat.equals treats two null lists as equal. The overlay is written only when
        // the incoming list differs from the old one, and equal lists leave it untouched.
        boolean sameLocales = ObjectsCompat.equals(newLocales, oldLocales);
        if (!sameLocales) {
            overlay.setLocales(newLocales);
            // The legacy locale field is set alongside setLocales, so readers of either one see
            // the incoming value.
            overlay.locale = incoming.locale;
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static LocaleTagList fromConfiguration(Configuration configuration) {
        // For example, English (US) followed by French gives "en-US,fr", which is parsed back in
        // the same order.
        String tags = configuration.getLocales().toLanguageTags();
        return LocaleTagList.forLanguageTags(tags);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static void setDefaultLocale(@NonNull LocaleTagList tagList) {
        LocaleList.setDefault(LocaleList.forLanguageTags(tagList.delegate.toLanguageTags()));
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static void applyLocale(Configuration config, @NonNull LocaleTagList tagList) {
        config.setLocales(LocaleList.forLanguageTags(tagList.delegate.toLanguageTags()));
    }

}
