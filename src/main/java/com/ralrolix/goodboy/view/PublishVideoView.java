/*
 * Callback pair: successPublishVideo and failPublishVideo each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface PublishVideoView {
    void successPublishVideo(String msg);
    void failPublishVideo(String msg);
}
