/*
 * Mutable pair of an int flag and an image URL, handed to UploadImageView.successUpload. The flag
 * travels with the URL as given.
 */
package com.ralrolix.goodboy.entities;

public class UploadImageEntity {

    private int flag;
    private String imageurl;

    public UploadImageEntity(int flag, String imageurl) {
        this.flag = flag;
        this.imageurl = imageurl;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
