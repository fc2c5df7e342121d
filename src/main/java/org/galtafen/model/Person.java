package org.galtafen.model;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import k2.b_2;
import k2.d_2;
import k2.e_2;

import org.galtafen.app.R;

import com.google.gson.annotations.SerializedName;

public class Person {
    /**
     * transient, so Gson never sends or reads it. It starts at 0.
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
     * Null or non-numeric reads as 0, which getDateOfBirthFormatted shows as "Unspecified".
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
        stringBuilder.append("’s");

        return stringBuilder.toString();
    }

    public String getDateOfBirthFormatted() {
        long dob = getDateOfBirth();

        // A birth date of exactly 0 ms cannot be told apart from a missing one.
        if (dob == 0) {
            return "Unspecified";
        } else {
            // Formats in the device's default locale and time zone.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());


            return dateFormat.format(new Date(dob));
        }

    }

    /**
     * Case-insensitive: "M" and "m" both give "Male". Anything other than m or f gives
     * "Unspecified".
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
     * Five pixels more than the profile picture radius dimension, in device pixels.
     */
    public int getProfilePixels(Context context) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.profile_pic_image_radius)
                + 5;
        return radius;
    }

    /**
     * Expects "type:value" and returns "" for null or empty info. With no ':' in the text,
     * parts[1] throws ArrayIndexOutOfBoundsException.
     */
    public String getProfileUrl(Context context) {
        if (profilePicInfo == null || profilePicInfo.isEmpty()) {
            return "";
        }
        String[] parts = profilePicInfo.split(":");


        int pixels = getProfilePixels(context);

        HashMap config = new HashMap<>();
        config.put("cloud_name", "your-cloud-name");
        b_2 cloudinary = new b_2(config);

        // Type "1" uses the second part as the image name. Any other type uses it as the version
        // and the person id as the image name.
        if (parts[0].equals("1")) { // Facebook profile picture
            e_2 profileFbUrl = new e_2(cloudinary);
            profileFbUrl.e = "facebook";
            d_2 profileFbTrans = new d_2();
            profileFbTrans.o.put("width", pixels);
            profileFbTrans.o.put("height", pixels);
            profileFbTrans.o.put("crop", "fill");
            profileFbTrans.o.put("gravity", "face");
            profileFbUrl.i = profileFbTrans;
            profileFbUrl.b.g = true;
            return profileFbUrl.b(parts[1] + ".png");
        } else { // uploaded profile picture, second part is the version
            e_2 profileUrl = new e_2(cloudinary);
            d_2 profileTrans = new d_2();
            profileTrans.o.put("width", pixels);
            profileTrans.o.put("height", pixels);
            profileTrans.o.put("crop", "fill");
            profileTrans.o.put("gravity", "face");
            profileUrl.i = profileTrans;
            profileUrl.b.g = true;
            profileUrl.h = parts[1];
            return profileUrl.b(this.id + ".png");
        }

    }


    /**
     * The base versions return "". Dependent overrides them.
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
