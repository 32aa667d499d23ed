package com.zaltalix.bowerchat.photoselector.photoselector.model;

/**
 * One album (MediaStore bucket) of the device's images: its name and how many photos it holds.
 * The selector shows neither the newest photo (recent) nor which album is checked, so those are
 * not kept.
 */
public class AlbumModel {

    private String name;
    private int count;

    public AlbumModel(String name, int count, String recent, boolean checked) {
        this.name = name;
        this.count = count;
    }

    public AlbumModel(String name, int count, String recent) {
        this(name, count, recent, false);
    }

    public void increaseCount() {
        count++;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
