package com.zaltalix.bowerchat.photoselector.photoselector.model;

import java.io.Serializable;

/**
 * One picked photo: the path of the image file and the header (caption) typed for it in the
 * preview. Serializable, because lists of it travel between screens under "photos".
 */
public class PhotoModel implements Serializable {

    private String originalPath;
    private String photoHeader;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getPhotoHeader() {
        return photoHeader;
    }

    public void setPhotoHeader(String photoHeader) {
        this.photoHeader = photoHeader;
    }
}
