/*
 * Plays background music through one reused MediaPlayer and short effects through a SoundPool,
 * both read from app assets. loadSounds must run before playSound, which maps ids 1 and 2 to the
 * preloaded clips and plays nothing unless music is playing. playMusic reuses the player by
 * stopping and resetting it, and release frees both players and hands audio focus back through the
 * lazily created AudioFocusHelper.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dramenix.dragonmap.App;

import java.util.HashMap;

public class SoundPlayer {
    /**
     * Maps the caller-facing ids 1 and 2 to the sample ids returned by SoundPool.load. Only
     * loadSounds fills it.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<>();

    private MediaPlayer mediaPlayer;

    private SoundPool soundPool;

    private AudioFocusHelper focusHelper;

    /**
     * Prepared callback. It checks the field rather than mp, so once release has cleared the field
     * nothing starts, and it starts only if autoStart was requested.
     */
    private void startIfReady(boolean autoStart, MediaPlayer mp) {
        if (mediaPlayer != null && autoStart)
            mediaPlayer.start();
    }

    public boolean isMusicPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public void loadSounds() {
        AudioAttributes audioAttrib = new AudioAttributes.Builder().
                setUsage(AudioAttributes.USAGE_GAME).
                setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).
                build();
        // At most ten effect streams can play at once.
        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(10).build();
        // Both loads share one try, so a failure on the first asset, such as a missing file, also
        // skips the second.
        try {
            try (AssetFileDescriptor afd = App.getInstance().getAssets().openFd("move.wav")) {
                soundIds.put(1, soundPool.load(afd, 1));
            }
            try (AssetFileDescriptor afd = App.getInstance().getAssets().openFd("fireworks.mp3")) {
                soundIds.put(2, soundPool.load(afd, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseMusic() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void playMusic(String name, boolean looping, boolean autoStart) {
        if (focusHelper == null)
            focusHelper = new AudioFocusHelper(App.getInstance());
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer.setLooping(looping);
        try {
            // The offset and length select the asset's bytes inside the package file. The
            // descriptor can be closed right after setDataSource returns.
            try (AssetFileDescriptor afd = App.getInstance().getAssets().openFd(name)) {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            // Playback does not begin here; it begins in startIfReady once asynchronous
            // preparation completes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> SoundPlayer.this.startIfReady(autoStart, mp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound(int id) {
        try {
            // Sound effects are only played while the music player is playing.
            if (!isMusicPlaying())
                return;
            // Effects play at half volume, except id 2 at 0.2. An id missing from soundIds unboxes
            // null, and a call made before loadSounds has no pool; in both cases the exception is
            // caught and printed.
            float leftVolume = 0.5f;
            float rightVolume = 0.5f;
            if (id == 2) {
                leftVolume = 0.2f;
                rightVolume = 0.2f;
            }
            // Priority 0, loop count 0 (play once) and normal rate 1f.
            soundPool.play(soundIds.get(id), leftVolume, rightVolume, 0, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors while stopping or freeing are printed, and the method still goes on to clear the
     * player and abandon focus.
     */
    public void release() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (soundPool != null)
                soundPool.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null field makes the next playMusic build a fresh MediaPlayer.
        mediaPlayer = null;
        try {
            focusHelper.abandonFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        focusHelper = null;
    }

    public void resumeMusic() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }
}
