package app.settings;

import android.os.Environment;

import com.dramenix.dragonmap.common.Constant;

/**
 * Kinds of files the app saves to shared storage and shares: MIME type and public folder.
 */
public enum ContentType {
    IMAGE("image/png", Environment.DIRECTORY_PICTURES),
    PDF("application/pdf", Environment.DIRECTORY_DOWNLOADS);

    /** The notification (push) switch of the settings screen. */
    public static final String notifyKey = Constant.KEY_PUSH_SWITCH;

    public final String mimeType;
    public final String publicDirectory;

    ContentType(String mimeType, String publicDirectory) {
        this.mimeType = mimeType;
        this.publicDirectory = publicDirectory;
    }
}
