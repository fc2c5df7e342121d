package org.galtafen.model.messages;

import java.util.List;

import org.galtafen.model.School;

import q7.SerialName;

public class NotificationPrefs {

    public class NotificationPref {
        @SerialName("category")
        public Category category;

        @SerialName("enabled")
        public Boolean enabled;

        /**
         * Package-private; callers read it through getEnabled.
         */
        @SerialName("default")
        boolean defaultValue;

        /** Not serialised. */
        public transient String schoolId;

        public boolean getEnabled() {
            // An explicit enabled value wins; null falls back to the server default.
            return enabled != null ? enabled : defaultValue;
        }
    }

    public class PrefsForSchool {
        @SerialName("school")
        public School school;

        @SerialName("prefs")
        public List<NotificationPref> prefs;
    }

    @SerialName("bySchool")
    public List<PrefsForSchool> bySchool;

}
