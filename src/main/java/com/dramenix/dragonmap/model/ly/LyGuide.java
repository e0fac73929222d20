/*
 * Holds data for a single guide: title, summary, thumbnail, items, its position within a group and
 * an update date. The thumbnail and date getters rewrite or fill in their raw values instead of
 * returning them unchanged.
 */
package com.dramenix.dragonmap.model.ly;

import android.text.TextUtils;

import app.text.TextConstants;
import com.google.gson.annotations.Expose;

import java.util.List;

public class LyGuide {

    private String title;
    private String summary;
    private String thumbnailUrl;
    private List<LyGuideItem> itemList;
    @Expose
    private int orderInGroup;

    private String updateDate;

    public List<LyGuideItem> getItemList() {
        return itemList;
    }

    public int getOrderInGroup() {
        return orderInGroup;
    }

    public String getSummary() {
        return summary;
    }

    //把旧地址前缀换成当前的CDN地址
    public String getThumbnailUrl() {
        // Removes the legacy prefix wherever it occurs and prepends TextConstants.baseUrl, so a
        // URL without the prefix just gets baseUrl added in front, and thumbnailUrl must not be
        // null here.
        return TextConstants.baseUrl + thumbnailUrl.replace("https://legacy-cdn.example/", "");
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateDate() {
        // A null or empty stored value yields a fixed fallback date string.
        return TextUtils.isEmpty(updateDate) ? "2020-09-01" : updateDate;
    }

    public void setOrderInGroup(int orderInGroup) {
        this.orderInGroup = orderInGroup;
    }
}
