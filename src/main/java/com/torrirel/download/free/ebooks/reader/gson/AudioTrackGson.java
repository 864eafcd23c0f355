/*
 * Gson model for one track of an audio book. It keeps the server fields and local download and
 * playback state on the same object. Tracks sort by section number through compareTo.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioTrackGson implements Comparable<AudioTrackGson> {

    @Override
    public int compareTo(AudioTrackGson track) {
        // Orders tracks by ascending section number. Example: 3 against 7 gives -4, so section 3
        // sorts first.
        return this.sectionNumber - track.sectionNumber;
    }

    public enum DownloadStatus {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED
    }

    public String title = "";
    public String length = "";
    @SerializedName("listen_url")
    public String listenUrl = "";

    @SerializedName("section_number")
    public int sectionNumber = 0;

    /**
     * Stores a DownloadStatus ordinal rather than the enum; the default is NOT_STARTED's ordinal.
     * Reordering the enum changes what stored values mean.
     */
    public int isDownloaded = DownloadStatus.NOT_STARTED.ordinal();

    /**
     * AudioBookGson.getLastPlayedTrackPosition compares this value across tracks and reports the
     * track with the largest one.
     */
    public int lastReadTime = 0;
    public String downloadDate = null;
    public String trackPath = "";

    public String getDownloadDate() {
        return downloadDate;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public int getLastReadTime() {
        return lastReadTime;
    }

    public String getLength() {
        return length;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackPath() {
        return trackPath;
    }

    public void setDownloadDate(Date downloadDate) {
        // Stored as text in US English: full weekday name, two-digit day, full month name and
        // four-digit year. A new formatter is created on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.US);
        this.downloadDate = simpleDateFormat.format(downloadDate);
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setLastReadTime(int lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setTrackPath(String trackPath) {
        this.trackPath = trackPath;
    }
}
