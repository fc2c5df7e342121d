/*
 * Gson-mapped notification settings grouped by school, each group holding per-category
 * preferences.
 */
package org.galtafen.model.messages;

import java.util.List;

import org.galtafen.model.School;

import com.google.gson.annotations.SerializedName;

public class NotificationPrefs {

    public class NotificationPref {
        @SerializedName("category")
        public Category category;

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("default")
        boolean defaultValue;

        /** Not serialised. */
        public transient String schoolId;

        /**
         * An explicit enabled value wins; when it is null the default applies, so a missing
         * enabled with a default of true reads as true.
         */
        public boolean getEnabled() {
            return enabled != null ? enabled : defaultValue;
        }
    }

    public class PrefsForSchool {
        @SerializedName("school")
        public School school;

        @SerializedName("prefs")
        public List<NotificationPref> prefs;
    }

    @SerializedName("bySchool")
    public List<PrefsForSchool> bySchool;

}
