/*
 * Callback pair: successCode and failCode each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface CodeView {
    void successCode(String msg);
    void failCode(String msg);
}
