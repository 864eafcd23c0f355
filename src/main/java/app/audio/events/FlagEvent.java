/*
 * Carries a single boolean, enabled, set once at construction.
 */
package app.audio.events;

public class FlagEvent {
    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
