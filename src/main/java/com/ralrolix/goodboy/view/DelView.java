/*
 * Callback pair: successDel and failDel each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface DelView {
    void successDel(String msg);
    void failDel(String msg);
}
