/*
 * Callback pair: successLeave and failLeave each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface LeaveView {
    void successLeave(String msg);
    void failLeave(String msg);
}
