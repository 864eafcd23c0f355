/*
 * Holds one discover response as Gson fills it: audio books read from the audio_books key and
 * books from books.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Discover {

  @SerializedName("audio_books")
  public List<AudioBookGson> audioBooks;
  public List<Book> books;

  public List<AudioBookGson> getAudioBooks() {
    return audioBooks;
  }

  public List<Book> getBooks() {
    return books;
  }
}
