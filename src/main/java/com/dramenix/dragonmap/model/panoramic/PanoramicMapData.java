package com.dramenix.dragonmap.model.panoramic;

import java.util.List;

public class PanoramicMapData {

    private List<PanoramicMap> fileList;

    /**
     * May return null, since nothing in this class assigns fileList.
     */
    public List<PanoramicMap> getFileList() {
        return fileList;
    }
}
