package org.galtafen.model.messages;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * An item in the message inbox.
 */
public class InboxItem implements Comparable<InboxItem> {

    @SerializedName("id")
    private String id;

    /**
     * Starts empty, so an item sent without relatesTo yields no entries rather than null.
     */
    @SerializedName("relatesTo")
    public List<RelatesTo> relatesTo = new ArrayList<>();

    @SerializedName("categoryId")
    public String categoryId;

    @SerializedName("subject")
    public String subject;

    @SerializedName("summaryText")
    public String summaryText;

    @SerializedName("allowReplies")
    public boolean allowReplies;

    @SerializedName("sent")
    public long sent;

    @SerializedName("read")
    public long read;

    @SerializedName("sender")
    public Sender sender;

    public Category category;

    public String getItemId() {
        return id;
    }

    /**
     * Return the things this item relates to, suitable for display.
     *
     * @return a comma-separated string of the display texts of the things the
     * item relates to, or null if there are none
     */
    public String getRelatesToForDisplay() {
        // Entries with null display text are skipped, e.g. "Amy", null, "Ben" gives "Amy, Ben".
        ArrayList<String> displayTexts = new ArrayList<>();
        for (RelatesTo relatesTo : relatesTo) {
            String displayText = relatesTo.getDisplayText();
            if (displayText != null) {
                displayTexts.add(displayText);
            }
        }
        return displayTexts.isEmpty() ? null : TextUtils.join(", ", displayTexts);
    }

    // The displayed "title" of the item.
    public String getSubjectOrRelatesTo() {
        // Only a null subject falls back; an empty subject is shown as is.
        return subject != null ? subject : getRelatesToForDisplay();
    }

    @Override
    public String toString() {
        return getItemId() + ", " + summaryText;
    }

    @Override
    public int compareTo(InboxItem other) {
        // Orders by sent time, oldest first; equal times compare as 0.
        return Long.valueOf(sent).compareTo(other.sent);
    }
}
