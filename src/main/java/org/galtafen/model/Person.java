/*
 * Gson-mapped person with display helpers for birth date, gender, possessive name and a profile
 * picture URL. profilePicInfo is split on a colon. A leading "1" builds a Facebook-type Cloudinary
 * URL from the second part; anything else builds a versioned upload URL named after id. Both are
 * sized from a dimension resource. getHowFeelingText and getPronoun are empty here and are
 * overridden in Dependent.
 */
package org.galtafen.model;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;
import com.cloudinary.Url;

import org.galtafen.app.R;

import com.google.gson.annotations.SerializedName;

public class Person {
    /**
     * Transient view state, so Gson ignores it; it starts at 0.
     */
    public transient int ringState = 0;

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("fullName")
    public String fullName;
    @SerializedName("dateOfBirth")
    private String dateOfBirth;
    @SerializedName("gender")
    public String gender;
    @SerializedName("profilePicInfo")
    public String profilePicInfo;
    @SerializedName("consentGiven")
    public boolean consentGiven;

    /**
     * Null or non-numeric text gives 0, which getDateOfBirthFormatted shows as unspecified.
     */
    public long getDateOfBirth() {
        try {
            return Long.valueOf(dateOfBirth);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDateOfBirth(long value) {
        dateOfBirth = String.valueOf(value);
    }

    public String getId() {
        return id;
    }

    public String getNamePossessive() {
        // return first name followed by an apostrophe and s
        if (firstName == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(firstName);
        // The suffix uses a typographic apostrophe (’), matching the strings in Dependent.
        stringBuilder.append("’s");

        return stringBuilder.toString();
    }

    /**
     * A stored 0 shows as "Unspecified", so a real birth date at the epoch does too. Any other
     * value is formatted as a long-style date in the default locale.
     */
    public String getDateOfBirthFormatted() {
        long dob = getDateOfBirth();

        if (dob == 0) {
            return "Unspecified";
        } else {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());


            return dateFormat.format(new Date(dob));
        }

    }

    /**
     * Matching ignores case, so "M" and "m" both give Male. Null, empty or any other code gives
     * Unspecified.
     */
    public String getGenderFull() {
        if (gender == null || gender.isEmpty()) {
            return "Unspecified";
        } else if (gender.equalsIgnoreCase("m")) {
            return "Male";
        } else if (gender.equalsIgnoreCase("f")) {
            return "Female";
        } else {
            return "Unspecified";
        }
    }

    /**
     * Takes the profile picture radius dimension in pixels plus 5 as the side of the requested
     * image.
     */
    public int getProfilePixels(Context context) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.profile_pic_image_radius)
                + 5;
        return radius;
    }

    public String getProfileUrl(Context context) {
        if (profilePicInfo == null || profilePicInfo.isEmpty()) {
            return "";
        }
        // Expects "kind:value". Text with no colon leaves parts with one element, and parts[1]
        // then throws ArrayIndexOutOfBoundsException.
        String[] parts = profilePicInfo.split(":");


        int pixels = getProfilePixels(context);

        HashMap config = new HashMap<>();
        config.put("cloud_name", "your-cloud-name");
        // A new Cloudinary client is built on every call from this one-entry config.
        Cloudinary cloudinary = new Cloudinary(config);

        if (parts[0].equals("1")) { // Facebook profile picture
            Url profileFbUrl = new Url(cloudinary);
            profileFbUrl.type("facebook");
            Transformation profileFbTrans = new Transformation();
            profileFbTrans.width(pixels);
            profileFbTrans.height(pixels);
            profileFbTrans.crop("fill");
            profileFbTrans.gravity("face");
            profileFbUrl.transformation(profileFbTrans);
            profileFbUrl.secure(true);
            // Names the image by the second part, so "1:abc" requests abc.png, cropped to a
            // pixels-wide square around the face.
            return profileFbUrl.generate(parts[1] + ".png");
        } else { // uploaded profile picture, second part is the version
            Url profileUrl = new Url(cloudinary);
            Transformation profileTrans = new Transformation();
            profileTrans.width(pixels);
            profileTrans.height(pixels);
            profileTrans.crop("fill");
            profileTrans.gravity("face");
            profileUrl.transformation(profileTrans);
            profileUrl.secure(true);
            profileUrl.version(parts[1]);
            // For example, "0:42" uses version 42 and requests the file named after id with a .png
            // extension.
            return profileUrl.generate(this.id + ".png");
        }

    }


    /**
     * The base version returns an empty string; Dependent overrides it with a question about how
     * the person is feeling.
     */
    public String getHowFeelingText(boolean includeNow) {
        return "";
    }

    public String getPronoun() {
        return "";
    }

    public String getDisplayText() {
        return getHowFeelingText(false);
    }
}
