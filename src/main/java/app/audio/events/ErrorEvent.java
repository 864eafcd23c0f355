/*
 * A data-less event whose type alone carries its meaning.
 */
package app.audio.events;

public class ErrorEvent {
    public ErrorEvent() {
    }
}
