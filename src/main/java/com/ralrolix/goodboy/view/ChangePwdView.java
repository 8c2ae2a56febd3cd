/*
 * Callback pair: successChange and failChange each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface ChangePwdView {
    void successChange(String msg);
    void failChange(String msg);
}
