package com.dramenix.dragonmap.model.panoramic;

import java.util.List;

public class PanoramicMapData {

    private List<PanoramicMap> fileList;

    /** The groups of maps, as the panoramic lists show them. */
    private List<PanoramicMapGroup> mapList;

    /**
     * May return null, since nothing in this class assigns fileList.
     */
    public List<PanoramicMap> getFileList() {
        return fileList;
    }

    public List<PanoramicMapGroup> getMapList() {
        return mapList;
    }
}
