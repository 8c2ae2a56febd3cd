package com.ralrolix.goodboy.common;

import com.ralrolix.goodboy.entities.UploadImageEntity;

/**
 * Callbacks for an image upload: the result, a failure message, and progress as a percentage.
 */
public interface UploadImageView {
    void successUpload(UploadImageEntity uploadImageEntity);
    void failUplpoad(String msg);
    void progressUploadQiniu(double percent);
}
