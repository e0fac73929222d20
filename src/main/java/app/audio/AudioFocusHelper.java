/*
 * Gives up audio focus through the platform AudioManager, choosing the listener-based call below
 * Android O and the request-based call from O on.
 */
package app.audio;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {
    private Context context;

    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener focusListener;

    private AudioFocusRequest focusRequest;

    public AudioFocusHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the AudioManager result, or 0 when there is no manager or listener, or when on O and
     * later no focus request is held. The listener is cleared either way, so a second call returns
     * 0.
     */
    public int abandonFocus() {
        int result = 0;
        // The manager is looked up lazily on first use and kept in the field for later calls.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null && focusListener != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                result = audioManager.abandonAudioFocus(focusListener);
            } else if (focusRequest != null) {
                result = audioManager.abandonAudioFocusRequest(focusRequest);
            }
        }
        focusListener = null;
        return result;
    }
}
