/*
 * Callback pair: successTeacherCourse gets row maps, failTeacherCourse a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface TeacherCourseView {
    void successTeacherCourse(List<Map<String, Object>> maps);
    void failTeacherCourse(String msg);
}
