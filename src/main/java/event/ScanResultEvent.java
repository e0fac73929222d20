package event;

/**
 * Posted with the text of a scanned QR code.
 */
public class ScanResultEvent {
    public String text;

    public ScanResultEvent(String text) {
        this.text = text;
    }
}
