package app.audio.events;

/**
 * Plain holder pairing a text value with a boolean flag, stored as given.
 */
public class TextFlagEvent {
    public String text;
    public boolean flag;

    public TextFlagEvent(String text, boolean flag){
        this.text = text;
        this.flag = flag;
    }
}
