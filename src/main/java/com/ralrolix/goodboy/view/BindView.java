/*
 * Callback pair: successBind and failBind each get a message.
 */
package com.ralrolix.goodboy.view;

public interface BindView {
    void successBind(String msg);
    void failBind(String msg);
}
