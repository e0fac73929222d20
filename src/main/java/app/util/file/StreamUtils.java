package app.util.file;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Small collection of stream/byte utilities: read a stream into a
 * {@code byte[]} or string, close a {@link Cursor} or {@link Closeable}
 * without throwing, copy a stream, or write a string to an
 * {@link OutputStream}.
 */
public class StreamUtils {

    /**
     * Closes a {@link Closeable} swallowing any {@link java.io.IOException}.
     */
    public static void closeQuietly(final Closeable closeable) {
        // A null argument is accepted and ignored.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (java.io.IOException ignored) {
        }
    }

    /**
     * Closes a {@link Cursor} swallowing any exception.
     */
    public static void closeCursorQuietly(final Cursor cursor) {
        // Catches every Exception here, wider than closeQuietly, which catches only IOException.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads an {@link InputStream} fully and returns its contents as a byte
     * array.  Returns {@code null} if the stream is {@code null}.  The stream
     * is always closed before returning.
     */
    public static byte[] readBytes(final InputStream inputStream) {
        byte[] bytes = null;
        ByteArrayOutputStream buffer = null;
        if (inputStream == null) {
            return bytes;
        }
        try {
            // A 32 KB chunk buffer; the same variable later receives the full result.
            bytes = new byte[32768];
            buffer = new ByteArrayOutputStream();
            for (;;) {
                final int read = inputStream.read(bytes);
                if (read == -1) {
                    break;
                }
                buffer.write(bytes, 0, read);
            }
            bytes = buffer.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
            bytes = null;
        } finally {
            // Both streams are closed here, so callers must not reuse inputStream afterwards.
            closeQuietly(inputStream);
            closeQuietly(buffer);
        }
        return bytes;
    }

    /**
     * Copies all bytes from {@code in} to {@code out}.  Returns {@code true}
     * on full success, {@code false} on any error.  Both streams are closed
     * before returning.
     */
    public static boolean copyStream(final InputStream in, final OutputStream out) {
        boolean success = false;
        try {
            // A 1 KB buffer; errors are swallowed and reported only through the false result.
            final byte[] buffer = new byte[1024];
            for (;;) {
                final int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            // Set only after end of stream, so any read or write error leaves it false.
            success = true;
        } catch (Exception ex) {
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return success;
    }

    /**
     * Reads the contents of {@code in} and decodes them using
     * {@code encoding}.  Returns {@code null} if the encoding is not
     * supported.  The stream is closed by {@link #readBytes(InputStream)}.
     */
    public static String readString(final InputStream in, final String encoding) {
        String value = null;
        try {
            // Needs a non-null stream, because readBytes returns null for one and this constructor
            // does not accept null.
            value = new String(readBytes(in), encoding);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Writes a string to {@code out} using the platform default charset.
     * Does nothing if either argument is {@code null}; otherwise the stream
     * is closed before returning, even if an error occurs.
     */
    public static void writeString(final String value, final OutputStream out) {
        if (value == null || out == null) {
            return;
        }
        try {
            out.write(value.getBytes());
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

}
