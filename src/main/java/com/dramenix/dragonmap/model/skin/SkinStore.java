package com.dramenix.dragonmap.model.skin;

import java.util.ArrayList;
import java.util.List;

public class SkinStore {

    private List<Skin> skinList;

    public List<Skin> getSkinList() {
        return skinList;
    }

    public void setSkinList(List<Skin> skinList) {
        this.skinList = skinList;
    }

    /**
     * Returns a new list on each call, beijing first, then dragon. Only the beijing skin starts
     * bought.
     */
    public static List<Skin> getLocalDefaultSkin() {
        List<Skin> skins = new ArrayList<>();
        skins.add(new Skin(Skin.SKIN_KEY_BEIJING));
        skins.add(new Skin(Skin.SKIN_KEY_DRAGON));
        return skins;
    }

}
