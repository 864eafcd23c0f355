/*
 * Describes one media entry; @SerializedName maps the snake_case JSON keys media_type and
 * media_url, while downloads and size use their field names.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

public class Media {

    @SerializedName("media_type")
    String mediaType;

    @SerializedName("media_url")
    String mediaUrl;

    int downloads;

    float size;

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getDownloads() {
        return downloads;
    }

    public float getSize() {
        return size;
    }
}
