package gossip;

import app.settings.SettingsStore;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.gossip.GossipImage;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the compass-dial ("gossip") images: the built-in ones, the ones the user added from the
 * camera or the gallery (their file paths, saved in the settings) and the "add" item, plus which
 * one is chosen (its index in getImages, saved in the preferences).
 */
public class GossipManager {

    private static final String KEY_LOCAL_IMAGES = "key_gossip_local_images";
    private static final String KEY_SELECTED_INDEX = "key_gossip_selected_index";

    /**
     * The built-in dials, in list order; the first one is the default choice.
     */
    private static final int[] BUILT_IN = {R.drawable.ic_gossip_1, R.drawable.ic_gossip_2, R.drawable.ic_gossip_3};

    private static volatile GossipManager instance;

    private final List<String> localImages;
    private int selectedIndex;

    private GossipManager() {
        List<String> saved = SettingsStore.getStringList(KEY_LOCAL_IMAGES);
        localImages = saved == null ? new ArrayList<>() : new ArrayList<>(saved);
        selectedIndex = (int) PrefsUtils.getLong2(App.getInstance(), KEY_SELECTED_INDEX, 0L);
    }

    public static GossipManager getInstance() {
        if (instance == null) {
            synchronized (GossipManager.class) {
                if (instance == null) {
                    instance = new GossipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built-in images first, then the added ones (oldest first), then the "add" item last.
     */
    public List<GossipImage> getImages() {
        List<GossipImage> images = new ArrayList<>();
        for (int resId : BUILT_IN) {
            images.add(new GossipImage(resId));
        }
        for (String path : localImages) {
            images.add(new GossipImage(path));
        }
        images.add(new GossipImage(null));
        return images;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        PrefsUtils.putLong2(App.getInstance(), KEY_SELECTED_INDEX, index);
    }

    /**
     * The chosen image; the first built-in one when the stored choice is out of range or is the
     * "add" item.
     */
    public GossipImage getCurrentImage() {
        List<GossipImage> images = getImages();
        if (selectedIndex < 0 || selectedIndex >= images.size() || images.get(selectedIndex).isPlus()) {
            return images.get(0);
        }
        return images.get(selectedIndex);
    }

    public void addImage(File file) {
        localImages.add(file.getAbsolutePath());
        SettingsStore.saveStringList(localImages, KEY_LOCAL_IMAGES);
    }

    /**
     * Forgets an added image and deletes its file; the choice goes back to the first image.
     */
    public void removeImage(String path) {
        if (localImages.remove(path)) {
            SettingsStore.saveStringList(localImages, KEY_LOCAL_IMAGES);
            new File(path).delete();
        }
        setSelectedIndex(0);
    }
}
