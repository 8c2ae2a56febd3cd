/*
 * Callback pair: successCourse gets one map, failCourse a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface CourseLiveView {
    void successCourse(Map<String, Object> map);
    void failCourse(String msg);
}
