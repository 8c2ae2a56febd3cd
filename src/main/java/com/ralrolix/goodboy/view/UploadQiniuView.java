/*
 * Upload callbacks: progress values, then either a url or a failure message.
 */
package com.ralrolix.goodboy.view;

public interface UploadQiniuView {
    void successUploadQiniu(String url);
    void failUploadQiniu(String msg);
    void progressUploadQiniu(double progress);
}
