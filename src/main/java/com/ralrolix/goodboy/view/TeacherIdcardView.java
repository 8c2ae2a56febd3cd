/*
 * Message callbacks; the class room screen receives its stopClass answer here.
 */
package com.ralrolix.goodboy.view;

public interface TeacherIdcardView {
    void successUpdate(String msg);
    void failUpdate(String msg);
}
