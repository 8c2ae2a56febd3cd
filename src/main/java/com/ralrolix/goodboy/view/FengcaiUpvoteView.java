/*
 * Callback pair: successUpvote and failUpvote each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface FengcaiUpvoteView {
    void successUpvote(String msg);
    void failUpvote(String msg);
}
