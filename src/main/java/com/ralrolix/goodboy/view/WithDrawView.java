/*
 * Callback pair: successDraw and failDraw each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface WithDrawView {
    void successDraw(String msg);
    void failDraw(String msg);
}
