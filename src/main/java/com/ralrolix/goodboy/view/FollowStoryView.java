/*
 * Callback pair: successFollow and failFollow each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface FollowStoryView {
    void successFollow(String msg);
    void failFollow(String msg);
}
