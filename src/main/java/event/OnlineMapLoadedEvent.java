package event;

/**
 * Posted by OnlineMapManager each time the online map library has been loaded and its data
 * replaced; subscribers read the data back from OnlineMapManager.
 */
public class OnlineMapLoadedEvent {
}
