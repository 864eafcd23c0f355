/*
 * Gson model for an author entry with name, author_id, profile_image_url and books_count, read
 * through getters. The id and the image url default to null when absent.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

public class Author {

    public String name;

    @SerializedName("author_id")
    public String authorId = null;

    @SerializedName("profile_image_url")
    public String profileImageUrl = null;

    /**
     * The field name matches its JSON key directly, with no SerializedName.
     */
    public int books_count;

    public String getAuthorId() {
        return authorId;
    }

    public int getBooksCount() {
        return books_count;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
