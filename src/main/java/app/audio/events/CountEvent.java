package app.audio.events;

/**
 * Stores the count as given; negative or zero values are not rejected.
 */
public class CountEvent {
    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
