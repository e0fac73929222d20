package event;

/**
 * Posted by the quiz pages when a question has been answered; flag is true for a right answer.
 * The quiz world counts a try for each and a right answer towards the next title.
 */
public class AnswerFinishEvent {
    public final boolean flag;

    public AnswerFinishEvent(boolean flag) {
        this.flag = flag;
    }
}
