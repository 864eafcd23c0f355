package app.audio.events;

/**
 * Posted by LanguageSettings once the chosen language is saved; the screens that show it
 * rebuild themselves. Carries no data; posting an instance is itself the whole signal.
 */
public class LanguageChangedEvent {
    public LanguageChangedEvent() {
    }
}
