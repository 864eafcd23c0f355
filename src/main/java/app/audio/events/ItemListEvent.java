package app.audio.events;

import com.ebooks.reader.data.db.Bookmark;

import java.util.List;

/**
 * Holds the given bookmark list by reference; later changes to that list show here.
 */
public class ItemListEvent {
    public List<Bookmark> items;

    public ItemListEvent(List<Bookmark> items) {
        this.items = items;
    }
}
