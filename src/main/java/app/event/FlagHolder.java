package app.event;

/**
 * Holds a boolean on/off state.
 */
public class FlagHolder {

    /**
     * Public and mutable; receivers may change the value after posting.
     */
    public boolean flag;

    public FlagHolder(final boolean flag) {
        this.flag = flag;
    }
}
