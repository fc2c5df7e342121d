/*
 * A single per-school, per-category notification switch; the inner NotificationPrefChanges wraps a
 * list of them, starting empty, under the "changes" key.
 */
package org.galtafen.model.messages;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class NotificationPrefChange {

    @SerializedName("schoolId")
    public String schoolId;

    @SerializedName("categoryId")
    public String categoryId;

    @SerializedName("enabled")
    public boolean enabled;

    public class NotificationPrefChanges {
        @SerializedName("changes")
        public ArrayList<NotificationPrefChange> changes = new ArrayList<>();
    }
}
