/*
 * Receives the outcome of requestAsync on the main thread: either the successful body or a
 * failure.
 */
package app.net;

public abstract class ResponseCallback {
    public abstract void onSuccess(String response);

    public abstract void onFailure();

}
