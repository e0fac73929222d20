package event;

/**
 * Posted by the quiz pages on a right answer; the quiz world plays its pass sound.
 */
public class RightAnswerEvent {
}
