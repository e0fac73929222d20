package app.event;

/**
 * Holds a boolean on/off state.
 */
public class SwitchHolder {

    /**
     * Public and mutable; receivers may change the value after posting.
     */
    public boolean flag;

    public SwitchHolder(final boolean flag) {
        this.flag = flag;
    }
}
