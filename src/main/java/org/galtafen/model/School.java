package org.galtafen.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.galtafen.app.R;

import com.google.gson.annotations.SerializedName;

public class School {
    @SerializedName("id")
    private String id;
    @SerializedName("externalId")
    private String externalId;
    @SerializedName("fullName")
    public String fullName;
    @SerializedName("town")
    public String town;
    @SerializedName("shortName")
    public String shortName;
    @SerializedName("timeZone")
    public String timeZone;
    @SerializedName("officeEmail")
    public String officeEmail;
    @SerializedName("isBlocked")
    public boolean isBlocked;

    public static final String TAG = "School";

    /**
     * Prefers externalId. When only a digits-only id exists there is none: it logs that and
     * returns null, which callers take as a school that takes no messages.
     */
    public String getExternalId() {
        if (externalId != null) {
            return externalId;
        } else if (id != null && TextUtils.isDigitsOnly(id)) {
            Log.e(TAG, "Asked for external id but only integer id is available");
            return null;
        } else {
            return id;
        }
    }

    /**
     * A non-digit id returns an error message string. A null or empty id is returned as is.
     */
    public String getIntId() {
        if (id != null && !TextUtils.isDigitsOnly(id)) {
            Log.e(TAG, "Asked for int id but only external id is available");
            return "ERROR: Asked for int id but only external id is available";
        } else {
            return id;
        }
    }

    // URL for the school logo
    public String getLogoPicUrl(Context context) {
        // The id segment comes from getExternalId, so it is "null" for a school without one.
        int pixels = getLogoPixelsWide(context);
        String GALTAFEN_URL = "https://schoolapp.example";
        return GALTAFEN_URL + "/school/" + getExternalId() + "/icon?width=" + pixels;
    }

    /**
     * One pixel less than the logo diameter dimension.
     */
    public int getLogoPixelsWide(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.school_logo_diameter)
                - 1;
    }

    /**
     * A null field prints as "null", for example "null, null".
     */
    public String toString() {
        return fullName + ", " + town;
    }
}
