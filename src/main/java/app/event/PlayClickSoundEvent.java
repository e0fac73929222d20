package app.event;

/**
 * Posted by the quiz pages when an option is tapped; the quiz world plays its click sound.
 */
public class PlayClickSoundEvent {
}
