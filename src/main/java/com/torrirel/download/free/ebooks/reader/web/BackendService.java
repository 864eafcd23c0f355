/*
 * Retrofit interface that declares the GET endpoints for ebooks and audiobooks: search, paged
 * listings, grouped listings by author, category or language, single-book lookup, category tags
 * and settings. Each method returns an unexecuted Call, so nothing is sent until the caller runs
 * execute or enqueue. Paths are relative and resolve against the base URL of the Retrofit instance
 * that creates this interface. Replies are converted into the gson model classes named in each
 * Call type.
 */
package com.torrirel.download.free.ebooks.reader.web;

import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioBooksByItemsList;
import com.torrirel.download.free.ebooks.reader.gson.AudioBooksList;
import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.torrirel.download.free.ebooks.reader.gson.BooksByItemsList;
import com.torrirel.download.free.ebooks.reader.gson.BooksList;
import com.torrirel.download.free.ebooks.reader.gson.CategoryList;
import com.torrirel.download.free.ebooks.reader.gson.Discover;
import com.torrirel.download.free.ebooks.reader.gson.Settings;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BackendService {

    /**
     * The cursor from a previous page goes in the query string; Retrofit leaves out query
     * parameters whose value is null.
     */
    @GET("books/search")
    Call<BooksList> getSearchResults(@Query("query") String query, @Query("cursor") String cursor);
    
    @GET("discover/top")
    Call<Discover> getBooksHome();

    /**
     * Skip is an int, so it is always sent, with 0 meaning no offset.
     */
    @GET("books/auth")
    Call<BooksByItemsList> getBooksByAuthItems(@Query("skip") int skip);

    @GET("books/cat")
    Call<BooksByItemsList> getBooksByCatItems(@Query("skip") int skip);

    @GET("books/lang")
    Call<BooksByItemsList> getBooksByLangItems(@Query("skip") int skip);


    /**
     * Any of these filters left null is dropped from the URL, so callers can pass only the filters
     * they need.
     */
    @GET("books/")
    Call<BooksList> getBooks(@Query("cursor") String cursor, @Query("language") String language,
                             @Query("category") String category, @Query("author") String author,
                             @Query("title") String title, @Query("order_by") String order_by);

    /**
     * The id goes into the path segment and is URL-encoded by Retrofit.
     */
    @GET("books/{gutenbergId}/")
    Call<Book> getBook(@Path("gutenbergId") String gutenbergId);

    @GET("settings/")
    Call<Settings> getSettings();

    /**
     * The limit is always sent, while a null cursor is omitted.
     */
    @GET("books/cat_tags/")
    Call<CategoryList> getCategories(@Query("cursor") String cursor, @Query("limit") int limit);


    // Audio books API

    @GET("audio-books/search")
    Call<AudioBooksList> getAudioSearchResults(@Query("query") String query, @Query("cursor") String cursor);

    @GET("audio-books/auth")
    Call<AudioBooksByItemsList> getAudioBooksByAuth(@Query("skip") int skip);

    @GET("audio-books/cat")
    Call<AudioBooksByItemsList> getAudioBooksByCat(@Query("skip") int skip);

    /**
     * Takes the same filter parameters as getBooks, but the audiobook list type is returned.
     */
    @GET("audio-books/")
    Call<AudioBooksList> getAudioBooks(@Query("cursor") String cursor, @Query("language") String language,
                             @Query("category") String category, @Query("author") String author,
                             @Query("title") String title, @Query("order_by") String order_by);

    @GET("audio-books/{gutenbergId}/")
    Call<AudioBookGson> getAudioBook(@Path("gutenbergId") String gutenbergId);

    @GET("audio-books/cat_tags/")
    Call<CategoryList> getAudioBooksCategories(@Query("cursor") String cursor, @Query("limit") int limit);

}
