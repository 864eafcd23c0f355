/*
 * Holds one language string, set in the constructor and read through getLanguage.
 */
package com.torrirel.download.free.ebooks.reader.gson;

public class UserSettings {

    private String language;

    public UserSettings(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
