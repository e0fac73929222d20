package app.event;

/**
 * Posted by the map settings after the map label language is changed and stored.
 */
public class LanguageChangedEvent {
}
