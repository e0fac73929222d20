package download;

/**
 * What a download reports, on the main thread: progress in bytes (total is -1 when the server does
 * not say), then either completed or error.
 */
public abstract class DownloadCallback {

    protected void onProgress(DownloadTask task, int soFarBytes, int totalBytes) {
    }

    protected void onCompleted(DownloadTask task) {
    }

    protected void onError(DownloadTask task, Throwable e) {
    }
}
