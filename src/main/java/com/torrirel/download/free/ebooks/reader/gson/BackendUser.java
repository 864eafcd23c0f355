/*
 * Holds a token string and a BackendId user, exposed only through two getters.
 */
package com.torrirel.download.free.ebooks.reader.gson;

public class BackendUser {

    private String token;

    private BackendId user;

    public String getToken() {
        return token;
    }

    public BackendId getUser() {
        return user;
    }
}
