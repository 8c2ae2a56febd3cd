/*
 * Callback pair: successStudentMain gets one map, failStudentMain a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface StudentMainView {
    void successStudentMain(Map<String, Object> map);
    void failStudentMain(String msg);
}
