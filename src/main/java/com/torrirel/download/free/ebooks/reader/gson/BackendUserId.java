/*
 * Wraps one id string, exposed read-only through getId.
 */
package com.torrirel.download.free.ebooks.reader.gson;

public class BackendUserId {
	private String id;

	public String getId(){
		return this.id;
	}
}
