package app.util.file;

import android.content.Context;

import java.io.IOException;

/**
 * Reads files from the app's assets.
 */
public class AssetFileReader {

    /**
     * Returns the UTF-8 contents of the given asset, or {@code null} if the
     * stream cannot be opened.
     */
    public static String readAsset(final Context context, final String filename) {
        try {
            // readBytes closes the opened asset stream, even when reading fails partway.
            return StreamUtils.readString(context.getAssets().open(filename), "UTF-8");
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
