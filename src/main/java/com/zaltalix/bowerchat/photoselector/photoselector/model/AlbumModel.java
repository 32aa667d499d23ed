package com.zaltalix.bowerchat.photoselector.photoselector.model;

/**
 * One album (MediaStore bucket) of the device's images: its name, how many photos it holds and the
 * path of its newest photo. checked marks the album shown first (the recent photos).
 */
public class AlbumModel {

    private String name;
    private int count;
    private String recent;
    private boolean checked;

    public AlbumModel(String name, int count, String recent, boolean checked) {
        this.name = name;
        this.count = count;
        this.recent = recent;
        this.checked = checked;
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
