/*
 * Runs one HTTP GET to a file on the builder's thread pool. The caller sets path and listener,
 * then start hands download to DownloadBuilder.submit. download writes to the temp file, checks
 * for cancel and length, and swaps the temp file in. Every callback is posted through mainHandler,
 * and the listener is read when the post runs, not when it was queued. started and cancelled are
 * volatile because the caller's thread sets them and the worker reads them.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: the URL, the file it is saved to and who hears about it. The body goes to
 * "<path>.tmp" and is renamed to path only when it arrived whole, so a failed download leaves no
 * file at path.
 */
public class DownloadTask {

    private final DownloadBuilder builder;
    private final String url;
    private String path;
    private DownloadCallback listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;
    private volatile boolean cancelled;

    DownloadTask(DownloadBuilder builder, String url) {
        this.builder = builder;
        this.url = url;
    }

    public DownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setListener(DownloadCallback listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /**
     * Starts the download once; later calls do nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // path must be set before this, as download builds both of its files from it.
        builder.submit(this::download);
    }

    /**
     * Stops the download: what arrived so far is dropped and nothing is saved at path.
     */
    public void cancel() {
        // The worker checks this flag before each read, so it stops within one buffer; the task
        // then ends in onError.
        cancelled = true;
    }

    private void download() {
        HttpURLConnection connection = null;
        File target = new File(path);
        File temp = new File(path + ".tmp");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // This is -1 when the server sends no length. The length check below is then skipped
            // and -1 is passed on as total.
            long total = connection.getContentLengthLong();
            long soFar = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    // Reported about every 64 KB and at the end.
                    if (soFar - lastReport >= 65536) {
                        // With full 8192-byte reads this is every 8th read, since 8 × 8192 =
                        // 65536.
                        lastReport = soFar;
                        postProgress(soFar, total);
                    }
                }
            }
            if (cancelled) {
                throw new IOException("cancelled: " + url);
            }
            if (total >= 0 && soFar != total) {
                throw new IOException("incomplete: " + soFar + " of " + total + " bytes");
            }
            // The final report covers the tail: for 100000 bytes, progress is posted at 65536 and
            // then at 100000.
            postProgress(soFar, total);
            // Removing the old file first keeps the move from relying on renameTo overwriting,
            // which File does not promise.
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onCompleted(this);
                }
            });
        } catch (Throwable e) {
            // Every failure lands here, including the cancel, HTTP and length errors thrown above,
            // so no partial temp file is left.
            temp.delete();
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onError(this, e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postProgress(long soFar, long total) {
        // Values past Integer.MAX_VALUE do not fit the int callback and wrap; an unknown total
        // stays -1.
        final int done = (int) soFar;
        final int size = (int) total;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProgress(this, done, size);
            }
        });
    }
}
