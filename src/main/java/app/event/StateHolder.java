package app.event;

/**
 * Holds a boolean on/off state.
 */
public class StateHolder {

    /**
     * Public and mutable; receivers may change the value after posting.
     */
    public boolean flag;

    public StateHolder(final boolean flag) {
        this.flag = flag;
    }
}
