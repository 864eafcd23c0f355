/*
 * Holds one imported local file in public, nullable boxed fields. The full constructor copies each
 * value in declaration order, and setId lets a caller fill in the key after construction.
 */
package com.ebooks.reader.data.db;

import java.util.Date;

/**
 * An imported local file: one row of LOCAL_FILE (see LocalFileDao).
 */
public class LocalFile {

    public Long id;
    public String pathUri;
    public Date lastReadDate;
    public String fileName;
    public String title;
    public String author;
    public Integer readProgress;
    public String imagePath;
    public String uniqueId;

    public LocalFile() {
    }

    public LocalFile(Long id, String pathUri, Date lastReadDate, String fileName, String title, String author,
                    Integer readProgress, String imagePath, String uniqueId) {
        this.id = id;
        this.pathUri = pathUri;
        this.lastReadDate = lastReadDate;
        this.fileName = fileName;
        this.title = title;
        this.author = author;
        this.readProgress = readProgress;
        this.imagePath = imagePath;
        this.uniqueId = uniqueId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the stored value as it is; nothing in this class checks that it is unique across
     * rows.
     */
    public String getUniqueId() {
        return uniqueId;
    }
}
