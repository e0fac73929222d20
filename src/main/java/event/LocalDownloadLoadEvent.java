package event;

/**
 * Posted when LocalDownloadManager has finished listing the local downloads; flag is false when
 * listing failed.
 */
public class LocalDownloadLoadEvent {
    public boolean flag;

    public LocalDownloadLoadEvent(boolean flag) {
        this.flag = flag;
    }
}
