package app.event;

/**
 * Holds a boolean on/off state.
 */
public class VisibilityHolder {

    /**
     * Public and mutable; receivers may change the value after posting.
     */
    public boolean flag;

    public VisibilityHolder(final boolean flag) {
        this.flag = flag;
    }
}
