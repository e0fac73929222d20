/*
 * Declares a listener that receives two boolean flags each time it is invoked.
 */
package callback;

public interface StateListener {
    void onStateChanged(boolean isActive,boolean isReady);
}
