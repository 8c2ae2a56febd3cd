/*
 * Callback pair: successTime and failTime each receive a message.
 */
package com.ralrolix.goodboy.view;

public interface TeacherTimeView {
    void successTime(String msg);
    void failTime(String msg);
}
