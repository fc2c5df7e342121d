package app.locale;

import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.localelist.LocaleTagList;
import androidx.core.util.ObjectsCompat;

@androidx.annotation.RequiresApi(24)
public abstract class LocaleUtils {

    /**
     * overlay is written only when the locale lists differ; otherwise it stays untouched. The
     * locale field is set with the list so both agree.
     */
    public static void updateLocales(@NonNull Configuration old,
                                     @NonNull Configuration incoming,
                                     @NonNull Configuration overlay) {
        LocaleList oldLocales = old.getLocales();
        LocaleList newLocales = incoming.getLocales();
        boolean sameLocales = ObjectsCompat.equals(newLocales, oldLocales);
        if (!sameLocales) {
            overlay.setLocales(newLocales);
            overlay.locale = incoming.locale;
        }
    }

    @RequiresApi(24)
    public static LocaleTagList fromConfiguration(Configuration configuration) {
        // Converts through comma-separated tags, e.g. "en-US,fr".
        String tags = configuration.getLocales().toLanguageTags();
        return LocaleTagList.forLanguageTags(tags);
    }

    @RequiresApi(24)
    public static void setDefaultLocale(@NonNull LocaleTagList tl) {
        // Converts by round-tripping language tags, so tag order sets the default's priority.
        LocaleList.setDefault(LocaleList.forLanguageTags(tl.delegate.toLanguageTags()));
    }

    @RequiresApi(24)
    public static void applyLocale(Configuration config, @NonNull LocaleTagList tl) {
        config.setLocales(LocaleList.forLanguageTags(tl.delegate.toLanguageTags()));
    }

}
