package app.audio.events;

/**
 * Posted by LibraryActivity once storage permission is held; the library pages then migrate
 * and load their books.
 * Carries no data; posting an instance is itself the whole signal.
 */
public class StoragePermissionGrantedEvent {
    public StoragePermissionGrantedEvent() {
    }
}
