/*
 * Gson model for one ebook, whose field names match the JSON keys directly. Nested Author, Format
 * and Image hold its author, its downloadable formats and its cover images. Getters supply
 * defaults for a missing author or descriptions and cap subjects at ten. Images are chosen by size
 * label and turned into URLs against a caller-given base URL.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.common.text.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class Book {

    /**
     * A separate type from AudioBookGson.Author; here a null name reads as "Unknown Author".
     */
    public class Author {
        public String name = null;
        public String wikipage = null;

        public Author(String name) {
            this.name = name;
        }

        public String getName() {
            return name == null ? "Unknown Author" : name;
        }

        public String getWikipage() {
            return wikipage;
        }
    }

    public class Format {
        public String format_name = null;
        public String file_url = null;
        public String mime_type = null;

        public String getFileUrl() {
            return file_url;
        }

        public String getFormatName() {
            return format_name;
        }

        public String getMimeType() {
            return mime_type;
        }
    }

    public class Image {

        public String file_name = "";
        public String amazon_url = "";
        public String size = "";

        public String getAmazonUrl() {
            return amazon_url;
        }

        public String getFileName() {
            return file_name;
        }

        public String getImageUrl(String baseUrl) {
            // Appends the size label, a slash and the file name to a builder started from baseUrl.
            // Example: a "medium" image gives the base, then "medium/", then the file name.
            return PathUtils.newUrlBuilder(baseUrl)
                    .append(getSize())
                    .append("/")
                    .append(getFileName())
                    .toString();
        }

        public String getSize() {
            return size;
        }
    }

    public String title = null;
    public int num_pages = 0;
    public ArrayList<String> descriptions = null;
    public List<String> amazon_categories = null;
    public List<String> subjects = null;
    public String language = null;
    public String gutenberg_id = "";
    public int downloads = 0;
    public Author author = null;
    public boolean is_on_amazon;
    public List<Image> images = null;
    public List<Format> formats = null;
    public String images_base_url = "";
    /**
     * Nested entries with the same shape as Book.
     */
    public ArrayList<Book> similar_books = null;
    public String audio_book_id = null;
    public String publisher = "";

    public Book() {

    }

    public List<String> getAmazonCategories() {
        return amazon_categories;
    }

    public String getAudioBookId() {
        return audio_book_id;
    }

    public Author getAuthor() {
        // The default Author is created fresh on each call and not stored.
        return author == null ? new Author("Unknown Author") : author;
    }

    public ArrayList<String> getDescriptions() {
        // A null descriptions field yields a new empty list on each call.
        return descriptions == null ? new ArrayList<String>() : descriptions;
    }

    public int getDownloads() {
        return downloads;
    }

    /**
     * Returns the first format that has a non-empty file URL; its format name and MIME type are
     * not checked. Returns null if none has one, or if the book has no formats.
     */
    public Format getEpubFormat() {
        if (getFormats() == null) return null;
        for (Format format : getFormats()) {
            if (format.getFileUrl() != null && !format.getFileUrl().isEmpty()) {
                return format;
            }
        }
        return null;
    }

    public List<Format> getFormats() {
        return formats;
    }

    public String getGutenbergId() {
        return gutenberg_id;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getImagesBaseUrl() {
        return images_base_url;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The first image labelled "large" wins; null is returned when none matches.
     */
    public Image getLargeImage() {
        Image largeImage = null;
        if (getImages() != null) {
            for (Image image : getImages()) {
                if (image.getSize().equals("large")) {
                    largeImage = image;
                    break;
                }
            }
        }
        return largeImage;
    }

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

    public int getNumPages() {
        return num_pages;
    }

    public String getPublisher() {
        return publisher;
    }

    public ArrayList<Book> getSimilarBooks() {
        // May return null when the key was absent.
        return similar_books;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return at most the first ten subjects
     */
    public List<String> getSubjects() {
        List<String> limitedSubjects = new ArrayList<>();
        if (subjects != null && subjects.size() > 0) {
            for (int i = 0; i < subjects.size() && i < 10; i++) {
                limitedSubjects.add(subjects.get(i));
            }
        }
        return limitedSubjects;
    }

    public boolean isIsOnAmazon() {
        return is_on_amazon;
    }
}
