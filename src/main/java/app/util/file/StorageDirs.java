package app.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Picks the external app directory when external storage is mounted and
 * falls back to the internal one otherwise.
 */
public class StorageDirs {

    /**
     * Returns a child {@link File} inside the app's cache directory
     * (external preferred, internal fallback) for the given filename.
     */
    public static File getCacheFile(final Context context, final String filename) {
        String path = null;
        if (isExternalStorageMounted()) {
            try {
                // getExternalCacheDir can return null even while mounted; the resulting exception
                // is caught and the internal cache is used instead.
                path = context.getExternalCacheDir().getPath();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (path == null) {
            path = context.getCacheDir().getPath();
        }
        return new File(path, filename);
    }

    /**
     * Returns a child {@link File} under the app's external files dir
     * (falling back to the internal files dir) for the given filename,
     * creating it as a directory if necessary.
     */
    public static File getFilesDirFile(final Context context, final String filename) {
        String path = null;
        if (isExternalStorageMounted()) {
            try {
                // The same null fallback to internal storage as in getCacheFile applies here.
                path = context.getExternalFilesDir("").getPath();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (path == null) {
            path = context.getFilesDir().getPath();
        }
        final File file = new File(path, filename);
        // mkdirs also creates missing parents; the File is returned whether or not creation
        // succeeded.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static boolean isExternalStorageMounted() {
        // Only the exact "mounted" state counts, so read-only media falls back to internal
        // storage.
        return "mounted".equals(Environment.getExternalStorageState());
    }
}
