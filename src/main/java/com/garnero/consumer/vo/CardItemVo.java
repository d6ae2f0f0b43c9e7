/*
 * Mutable holder for one card entry: a title, an integer read and written through getType/setType
 * (stored in itemId), a map of drawables keyed by string, and an image id; callers fill it through
 * setters and read it back.
 */
package com.garnero.consumer.vo;

import android.graphics.drawable.Drawable;

import java.util.Map;

public class CardItemVo {

    private String title;
    private int itemId;
    private Map<String, Drawable> imgMap;
    private int imageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return itemId;
    }

    public void setType(int itemId) {
        this.itemId = itemId;
    }

    public Map<String, Drawable> getImgMap() {
        return imgMap;
    }

    public void setImgMap(Map<String, Drawable> imgMap) {
        this.imgMap = imgMap;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
