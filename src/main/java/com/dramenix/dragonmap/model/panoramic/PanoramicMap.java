/*
 * Holds one panorama entry, or a folder whose child entries sit in a list. An entry counts as a
 * folder only when that list is non-empty. Getters build full addresses by adding a fixed prefix
 * to the stored relative values.
 */
package com.dramenix.dragonmap.model.panoramic;

import app.text.TextConstants;

import java.util.List;

public class PanoramicMap {

    private String image;

    private String name;

    /**
     * 地址
     */
    private String url;

    private int id;

    /**
     * Being transient, this is skipped by serialization and must be set again after loading.
     */
    private transient int orderInGroup;

    /**
     * 如果是文件夹，该字段为子文件的集合
     */
    private List<PanoramicMap> fileList;

    public String getImage() {
        if (isDir()){
            // Nested folders recurse to the first leaf entry, so the base prefix is added exactly
            // once.
            return getFileList().get(0).getImage();
        }
        return TextConstants.baseUrl + image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<PanoramicMap> getFileList() {
        return fileList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderInGroup() {
        return orderInGroup;
    }

    public void setOrderInGroup(int orderInGroup) {
        this.orderInGroup = orderInGroup;
    }

    public String getUrl() {
        return "https://720yun.com/t/" + url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean is720() {
        // Tests the raw stored value, not the prefixed address.
        return url.contains("scene_id");
    }

    public boolean isDir(){
        // A null list and an empty list both mean a plain entry.
        if (fileList != null && fileList.size() > 0){
            return true;
        }
        return false;
    }
}
