/*
 * Bundles a User with its UserSettings; both are set once in the constructor and have no getters.
 */
package com.torrirel.download.free.ebooks.reader.gson;

public class UserInfo {

    private User user;

    private UserSettings settings;

    public UserInfo(User user, UserSettings settings) {
        this.user = user;
        this.settings = settings;
    }
}
