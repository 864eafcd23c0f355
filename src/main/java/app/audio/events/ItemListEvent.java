package app.audio.events;

import com.ebooks.reader.data.db.LocalFile;

import java.util.List;

/**
 * Holds the given local file list by reference; later changes to that list show here.
 */
public class ItemListEvent {
    public List<LocalFile> items;

    public ItemListEvent(List<LocalFile> items) {
        this.items = items;
    }
}
