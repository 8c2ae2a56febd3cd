/*
 * Callback pair: successUpdate and failUpdate each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface UpdateProfileView {
    void successUpdate(String msg);
    void failUpdate(String msg);
}
