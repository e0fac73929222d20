package download;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's file downloader: init once with the application context, then
 * getInstance().create(url).setPath(file).setListener(callback).start(). Downloads run on a small
 * pool of background threads; the callback hears on the main thread.
 */
public class DownloadBuilder {

    private static DownloadBuilder instance;

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private DownloadBuilder(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DownloadBuilder(context.getApplicationContext());
        }
    }

    /**
     * The downloader set up by init; set up on first use when init has not run yet.
     */
    public static synchronized DownloadBuilder getInstance() {
        if (instance == null) {
            instance = new DownloadBuilder(null);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(this, url);
    }

    void submit(Runnable job) {
        executor.execute(job);
    }
}
