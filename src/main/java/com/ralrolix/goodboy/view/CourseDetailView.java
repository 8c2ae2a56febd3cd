/*
 * Callback pair: successCourseDetail gets one map, failCourseDetail a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface CourseDetailView {
    void successCourseDetail(Map<String, Object> map);
    void failCourseDetail(String msg);
}
