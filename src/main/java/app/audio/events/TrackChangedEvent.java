package app.audio.events;

/**
 * Posted by AudioPlayerService when it moves to a track: the index of that track in the book's
 * sections, stored as given.
 */
public class TrackChangedEvent {
    public int trackIndex;

    public TrackChangedEvent(int trackIndex) {
        this.trackIndex = trackIndex;
    }
}
