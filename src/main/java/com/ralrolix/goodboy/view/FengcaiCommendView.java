/*
 * Callback pair: successCommend and failCommend each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface FengcaiCommendView {
    void successCommend(String msg);
    void failCommend(String msg);
}
