/*
 * Callback pair: successFankui and failFankui each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface FankuiView {
    void successFankui(String msg);
    void failFankui(String msg);
}
