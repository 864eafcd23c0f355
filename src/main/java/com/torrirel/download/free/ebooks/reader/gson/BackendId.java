/*
 * Gson model holding one id string, read through getId.
 */
package com.torrirel.download.free.ebooks.reader.gson;

public class BackendId {

    public BackendId() {

    }

    public String id;

    public String getId() {
        return id;
    }
}
