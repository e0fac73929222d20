/*
 * Holds the top-level list of LyGuideItem entries behind one getter.
 */
package com.dramenix.dragonmap.model.ly;

import java.util.List;

public class LyGuideData {

    private List<LyGuideItem> fileList;

    public List<LyGuideItem> getFileList() {
        return fileList;
    }
}
