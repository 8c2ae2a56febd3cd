package com.ralrolix.goodboy.common;

import com.ralrolix.goodboy.entities.UploadImageEntity;

/**
 * Callbacks for an image upload: the result, a failure with the slot it was for, and progress as a fraction 0..1.
 */
public interface UploadImageView {
    void successUpload(UploadImageEntity uploadImageEntity);
    void failUpload(int flag, String msg);
    void progressUploadQiniu(double progress);
}
