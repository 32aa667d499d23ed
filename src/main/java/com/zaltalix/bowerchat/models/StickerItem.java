/*
 * Holds one sticker as five plain String fields, each read and written through its own getter and
 * setter with no checks or conversion, so any field stays null until its setter is called and a
 * later call simply replaces the value.
 */
package com.zaltalix.bowerchat.models;

/**
 * A sticker row of the local database: its image, file extension, category and time stamp.
 */
public class StickerItem {

    private String id;
    private String image;
    private String extension;
    private String category;
    /**
     * Kept as text, so no time format is checked or parsed here.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
