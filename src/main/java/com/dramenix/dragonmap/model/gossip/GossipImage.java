/*
 * Wraps one image slot whose kind follows the runtime type of imagePath: isLocal reports a String,
 * isResImg an Integer, and isPlus a null.
 */
package com.dramenix.dragonmap.model.gossip;

public class GossipImage {

    private Object imagePath;

    public GossipImage(Object imagePath) {
        this.imagePath = imagePath;
    }

    public Object getImagePath() {
        return imagePath;
    }

    public boolean isLocal() {
        return imagePath instanceof String;
    }

    public boolean isPlus() {
        return imagePath == null;
    }

    public boolean isResImg() {
        return imagePath instanceof Integer;
    }
}
