/*
 * Copies an app file into shared storage and can then share it. save and share both call
 * copyToSharedStorage, which returns a content Uri for the copy or null, and they report that
 * result to a Callback or, when none is given, in a toast. From Android 10 the copy goes through a
 * MediaStore insert with a relative path. On older versions the file is written directly under the
 * public folder, then scanned and registered with MediaStore. The public folder is Pictures or
 * Download, chosen by ContentType, with a subfolder named after the app.
 */
package app.util.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dramenix.dragonmap.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.map.ToastHelper;
import app.settings.ContentType;

/**
 * Copies app files into shared storage (Pictures / Download, in a folder named after the app), so
 * the gallery and file managers see them, and shares them with other apps.
 */
public class FileSaver {

    /**
     * Receives the outcome of save or share; success is true exactly when the Uri is non-null.
     */
    public interface Callback {
        /**
         * @param uri the content Uri of the saved copy, null on failure
         */
        void onResult(boolean success, Uri uri);
    }

    /**
     * Entry points for saving and sharing. Passing a callback replaces the toast feedback.
     */
    public static class ShareLauncher {

        /**
         * Saves a copy of file into shared storage under displayName (the file's own name when
         * null). With no callback the result is shown in a toast. Returns the copy's Uri, or null.
         */
        public static Uri save(Context context, File file, ContentType type, String displayName, Callback callback) {
            // A null file, a directory or a missing file all yield null here, so they are reported
            // as failures.
            Uri uri = copyToSharedStorage(context, file, type, displayName);
            if (callback != null) {
                callback.onResult(uri != null, uri);
            } else {
                ToastHelper.makeText(context, uri != null
                        ? "已保存到 " + type.publicDirectory + "/" + folderName(context)
                        : "保存失败", Toast.LENGTH_SHORT).show();
            }
            return uri;
        }

        /**
         * Saves a copy as {@link #save} does, then opens the system share sheet for it.
         */
        public static void share(Activity activity, File file, ContentType type, String displayName, Callback callback) {
            Uri uri = copyToSharedStorage(activity, file, type, displayName);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Uses the same MIME type the copy was stored with, so the receiving app sees a
                // consistent type.
                intent.setType(mimeType(file, type));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser's target needs read access to the content Uri, which this app owns.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(Intent.createChooser(intent, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (callback == null) {
                ToastHelper.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }
            // The callback runs after the chooser has been started, not after the user picks a
            // target.
            if (callback != null) {
                callback.onResult(uri != null, uri);
            }
        }
    }

    private static String folderName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Works out the type from the file name's extension, falling back to the ContentType default.
     * For example, "guide.PDF" becomes "pdf" and then "application/pdf", while a name with no
     * extension gets type.mimeType.
     */
    private static String mimeType(File file, ContentType type) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mime != null ? mime : type.mimeType;
    }

    /**
     * Returns the content Uri of the new copy, or null on any failure; exceptions are caught and
     * turned into null.
     */
    private static Uri copyToSharedStorage(Context context, File file, ContentType type, String displayName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // An empty or null displayName falls back to the source file's name.
        String name = TextUtils.isEmpty(displayName) ? file.getName() : displayName;
        String mime = mimeType(file, type);
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, type.publicDirectory + "/" + folderName(context));
                // Images go to the Images collection and PDFs to Downloads, matching their
                // relative paths.
                Uri collection = type == ContentType.IMAGE
                        ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    return null;
                }
                OutputStream out = resolver.openOutputStream(uri);
                if (out == null || !StreamUtils.copyStream(new FileInputStream(file), out)) {
                    // Removes the freshly inserted entry so a failed copy leaves no empty item
                    // behind.
                    resolver.delete(uri, null, null);
                    return null;
                }
                return uri;
            }
            // Before Android 10 there is no RELATIVE_PATH, so the file is written to the public
            // directory path directly.
            File dir = new File(Environment.getExternalStoragePublicDirectory(type.publicDirectory), folderName(context));
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File target = new File(dir, name);
            FileInputStream in = new FileInputStream(file);
            FileOutputStream fileOut;
            // If the output cannot be opened, the input is closed before the exception reaches the
            // outer catch, which returns null.
            try {
                fileOut = new FileOutputStream(target);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            if (!StreamUtils.copyStream(in, fileOut)) {
                return null;
            }
            // Asks the media scanner to index the new file so gallery apps pick it up.
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mime}, null);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            Uri collection = type == ContentType.IMAGE
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            // The inserted row gives a content Uri for the written path; share needs that Uri to
            // grant read access.
            return resolver.insert(collection, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
