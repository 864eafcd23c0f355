/*
 * An empty event class; receiving its type is the whole signal.
 */
package app.audio.events;

public class RefreshEvent {
}
