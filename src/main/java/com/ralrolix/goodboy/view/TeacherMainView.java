/*
 * Callback pair: successTeacherMain gets one map, failTeacherMain a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface TeacherMainView {
    void successTeacherMain(Map<String, Object> map);
    void failTeacherMain(String msg);
}
