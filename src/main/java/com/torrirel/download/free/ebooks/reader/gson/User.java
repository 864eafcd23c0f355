/*
 * Builds a user record holding Facebook and Google+ ids, email, name and profile image URL, with
 * @SerializedName mapping three of them to snake_case JSON keys. Values are set only in the
 * constructor and read through getters; no setters exist.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("fb_id")
    private String fbId;

    @SerializedName("gplus_id")
    private String gplusId;

    private String email;

    private String name;

    @SerializedName("profile_image")
    private String profileImageUrl;

    /**
     * Takes all five values positionally; fbId and gplusId are adjacent Strings, so swapped
     * arguments still compile.
     */
    public User(String fbId, String gplusId, String email, String name, String profileImageUrl) {
        this.fbId = fbId;
        this.gplusId = gplusId;
        this.email = email;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }

    public String getFbId() {
        return fbId;
    }

    public String getGplusId() {
        return gplusId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
