package app.util.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Utility that resolves an Android {@link Uri} into an absolute filesystem
 * path, or a disk copy on devices running API 29+.
 *
 * <p>On older devices, it walks the {@link DocumentsContract} authorities:
 * <ul>
 *     <li><b>External storage</b> &mdash; {@code primary:} document ids are
 *         mapped under the external storage directory.</li>
 *     <li><b>Downloads provider</b> &mdash; {@code raw:} ids are returned as is,
 *         numeric ids are mapped back through
 *         {@code content://downloads/public_downloads}.</li>
 *     <li><b>Media providers</b> &mdash; image/video/audio rows are queried on
 *         their {@code _id} column.</li>
 * </ul>
 * Plain {@code content} URIs are queried for their {@code _data} column and
 * {@code file} URIs are used verbatim.</p>
 *
 * <p>On API 29+ the content is streamed into the app's external-cache directory
 * via {@link #copyUriToCache(Context, Uri)} and the cache path is returned.</p>
 *
 * <p>The class also exposes a {@link #calculateInSampleSize(BitmapFactory.Options, int, int)}
 * helper that downscales bitmaps to a target size before decoding.</p>
 */
public class MediaPathResolver {

    /**
     * Returns the largest power of two whose downscale keeps both dimensions at least the
     * requested size. An image already within both limits gets 1. Example: 4000x3000 with 1000x750
     * requested gives halves 2000x1500; sizes 1 and 2 pass, the check at 4 fails (375 < 750), so
     * 4, decoding to 1000x750.
     */
    public static int calculateInSampleSize(
        final BitmapFactory.Options options,
        final int reqWidth,
        final int reqHeight
    ) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the file at {@code path} downsampled to roughly the requested size.
     */
    public static Bitmap decodeSampledBitmap(final String path, final int reqWidth, final int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are allocated and no bitmap
        // is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared again, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Resolves the given {@link Uri} to a filesystem path.  Below API 29 returns
     * {@code null} when resolution fails; on API 29+ returns an empty string.
     */
    public static String getPath(final Context context, final Uri uri) {
        // From API 29 the content is copied instead, so callers get a cache path or an empty
        // string, never null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return copyUriToCache(context, uri);
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // The document id is split on ':'; only a "primary" volume is mapped, and any
                // other volume leaves path null.
                final String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(parts[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id already carries a filesystem path.
                if (!TextUtils.isEmpty(id) && id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }
                // Any id without the "raw:" prefix must parse as a long row number.
                path = getDataColumn(
                    context,
                    ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(id)
                    ),
                    null,
                    null
                );
            } else if (isMediaDocument(uri)) {
                final String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                final String type = parts[0];
                // Stays null for any media type other than image, video or audio.
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after ':' is the row's _id in the chosen media table.
                path = getDataColumn(context, contentUri, "_id=?", new String[]{ parts[1] });
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // Unmatched schemes, unknown volumes and failed lookups all end here as null. Every path
        // above is already a plain filesystem path, so '+' and '%' in a file name stay as they are.
        return path;
    }

    /**
     * Returns the _data value of the first row, or null when there are no rows, the query fails or
     * the column is missing. The cursor is closed on every path.
     */
    private static String getDataColumn(
        final Context context,
        final Uri uri,
        final String selection,
        final String[] selectionArgs
    ) {
        Cursor cursor = null;
        final String column = "_data";
        try {
            cursor = context.getContentResolver().query(
                uri,
                new String[]{ column },
                selection,
                selectionArgs,
                null
            );
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @RequiresApi(api = 29)
    private static String copyUriToCache(final Context context, final Uri uri) {
        File copy = null;
        if (uri.getScheme().equals("file")) {
            copy = new File(uri.getPath());
        } else if (uri.getScheme().equals("content")) {
            try {
                final ContentResolver resolver = context.getContentResolver();
                try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    final String rawDisplayName = cursor.getString(
                        cursor.getColumnIndex("_display_name")
                    );
                    // Only the last path segment is kept, so the copy lands directly in the cache
                    // dir.
                    final String displayName = rawDisplayName == null ?
                        null :
                        new File(rawDisplayName).getName();
                    copy = new File(
                        context.getExternalCacheDir().getAbsolutePath(),
                        Math.round((Math.random() + 1.0d) * 1000.0d) + displayName
                    );
                    try (InputStream inputStream = resolver.openInputStream(uri)) {
                    // copyStream closes both the input and the file output stream.
                    StreamUtils.copyStream(
                        inputStream,
                        new FileOutputStream(copy)
                    );
                    }
                }
                }
            } catch (Exception exception) {
                // Any failure above, including a null cursor, clears copy so the caller gets an
                // empty string.
                exception.printStackTrace();
                copy = null;
            }
        }
        return copy == null ?
            "" :
            copy.getAbsolutePath();
    }
}
