/*
 * Gson model for one audio book; SerializedName maps the snake_case JSON keys. Getters give empty
 * defaults for a missing title, author, sections or subjects. Related and similar books arrive as
 * lighter AudioBookInner entries. On first request they are converted into AudioBookGson objects
 * and cached in transient fields, which Gson neither reads nor writes. The sections hold
 * AudioTrackGson tracks, from which the index of the last played track is derived.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioBookGson {

    /**
     * One cover image; its size label is what getLargeImage and getMediumImage match against.
     */
    public class Image {
        @SerializedName("file_name")
        public String fileName = "";
        public String url = "";
        public String size = "";
        public int width = 0;
        public int height = 0;

        public String getFileName() {
            return fileName;
        }

        public int getHeight() {
            return height;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    public class Author {
        public String name = "";

        public Author(String name) {
            this.name = name;
        }

        public String getName() {
            // A null name reads as an empty string.
            return name == null ? "" : name;
        }
    }

    /**
     * Wraps the related_books JSON object; its books list is converted on the first getBooks call.
     */
    public class RelatedBooks {
        public List<AudioBookInner> books = null;
        /**
         * Transient, so Gson skips it; it stays null until getBooks fills it.
         */
        public transient List<AudioBookGson> relatedBooksList;
        /**
         * Builds the list once and returns that same list afterwards, so later changes to books
         * are not seen. A null books gives an empty list. Only author, title, total time, bookId,
         * librivoxId, description, subjects and images are copied; all other fields keep their
         * defaults.
         */
        public List<AudioBookGson> getBooks() {
            if (relatedBooksList != null) {
                return relatedBooksList;
            }
            relatedBooksList = new ArrayList<>();
            if (books != null) {
                for (AudioBookInner bookInner : books) {
                    AudioBookGson innerBook = new AudioBookGson();
                    innerBook.setAuthor(bookInner.getAuthor());
                    innerBook.setTitle(bookInner.getTitle());
                    innerBook.setTotalTime(bookInner.getTotalTime());
                    innerBook.setBookId(bookInner.getBookId());
                    innerBook.setLibrivoxId(bookInner.getLibrivoxId());
                    innerBook.setDescription(bookInner.getDescription());
                    innerBook.setSubjects(bookInner.getSubjects());
                    innerBook.setImages(bookInner.getImages());
                    relatedBooksList.add(innerBook);
                }
            }
            return relatedBooksList;
        }
    }

    public String title;

    @SerializedName("total_time")
    public String totalTime = "";

    @SerializedName("gutenberg_id")
    public String gutenbergId = "";

    @SerializedName("avg_rating")
    public float avgRating = 0.0f;

    @SerializedName("base_url")
    public String baseUrl = "";

    @SerializedName("librivox_id")
    public String librivoxId = "";

    @SerializedName("num_reviews")
    public int numReviews = 0;

    public List<String> subjects = null;
    public List<Image> images = null;
    public Author author = null;
    public String description = "";
    public List<AudioTrackGson> sections = null;
    @SerializedName("related_books")
    public RelatedBooks relatedBooks = null;
    @SerializedName("similar_books")
    public List<AudioBookInner> similarBooks = null;
    @SerializedName("related_title")
    public String relatedTitle = "";
    @SerializedName("book_id")
    public String bookId = null;

    /**
     * Cache filled by getSimilarBooks; transient, so it is not serialized.
     */
    public transient List<AudioBookGson> similarBooksList;

    public Author getAuthor() {
        // The fallback Author is created fresh on each call and not stored, so changing it has no
        // effect on this book.
        return author == null ? new Author("") : author;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public String getDescription() {
        return description;
    }

    public String getGutenbergId() {
        return gutenbergId;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Walks the images and stops at the first one labelled "large". If none matches, the variable
     * still holds the last image visited, so that image is returned. Example: sizes small, medium
     * return the medium image. A null or empty list returns null.
     */
    public Image getLargeImage() {
        Image largeImage = null;
        if (getImages() != null) {
            Iterator<Image> imageIterator = getImages().iterator();
            while (imageIterator.hasNext()) {
                largeImage = imageIterator.next();
                if (largeImage.getSize().equals("large")) {
                    break;
                }
            }
        }
        return largeImage;
    }

    /**
     * Returns the index of the track with the greatest lastReadTime. A track must beat the current
     * maximum strictly, so ties keep the earlier track and all-zero times give 0. Example: times
     * 0, 5, 5, 3 give index 1.
     */
    public int getLastPlayedTrackPosition() {
        int maxLastReadValue = 0, lastReadTrack = 0;
        int trackPosition = 0;
        Iterator<AudioTrackGson> trackGsonIterator = getSections().iterator();
        while (trackGsonIterator.hasNext()) {
            AudioTrackGson trackGson = trackGsonIterator.next();
            if (trackGson.getLastReadTime() > maxLastReadValue) {
                maxLastReadValue = trackGson.getLastReadTime();
                lastReadTrack = trackPosition;
            }
            trackPosition++;
        }
        return lastReadTrack;
    }

    public String getLibrivoxId() {
        return librivoxId;
    }

    /**
     * Unlike getLargeImage, this returns null when no image is labelled "medium".
     */
    public Image getMediumImage() {
        Image mediumImage = null;
        if (getImages() != null) {
            for (Image image : getImages()) {
                if (image.getSize().equals("medium")) {
                    mediumImage = image;
                    break;
                }
            }
        }
        return mediumImage;
    }

    public int getNumReviews() {
        return numReviews;
    }

    public RelatedBooks getRelatedBooks() {
        return relatedBooks;
    }

    public String getRelatedTitle() {
        return relatedTitle;
    }

    public List<AudioTrackGson> getSections() {
        // A null sections field yields a new empty list on each call. That list is not stored, so
        // adding to it changes nothing.
        return sections == null ? new ArrayList<AudioTrackGson>() : sections;
    }

    /**
     * Same conversion and caching as RelatedBooks.getBooks, applied to similar_books. A null
     * similarBooks caches an empty list.
     */
    public List<AudioBookGson> getSimilarBooks() {
        if (similarBooksList != null) {
            return similarBooksList;
        }
        similarBooksList = new ArrayList<>();
        if (similarBooks != null) {
            for (AudioBookInner bookInner : similarBooks) {
                AudioBookGson innerBook = new AudioBookGson();
                innerBook.setAuthor(bookInner.getAuthor());
                innerBook.setTitle(bookInner.getTitle());
                innerBook.setBookId(bookInner.getBookId());
                innerBook.setLibrivoxId(bookInner.getLibrivoxId());
                innerBook.setDescription(bookInner.getDescription());
                innerBook.setTotalTime(bookInner.getTotalTime());
                innerBook.setSubjects(bookInner.getSubjects());
                innerBook.setImages(bookInner.getImages());
                similarBooksList.add(innerBook);
            }
        }
        return similarBooksList;
    }

    public List<String> getSubjects() {
        // Returns a new list holding at most the first ten subjects. Example: 15 subjects give the
        // first 10; a null or empty list gives an empty list.
        List<String> limitedSubjects = new ArrayList<>();
        if (subjects != null && subjects.size() > 0) {
            for (int i = 0; i < subjects.size() && i < 10; i++) {
                limitedSubjects.add(subjects.get(i));
            }
        }
        return limitedSubjects;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setLibrivoxId(String librivoxId) {
        this.librivoxId = librivoxId;
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
