/*
 * Callback pair: successLiveCourse gets row maps, failLiveCourse a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface LiveCourseView {
    void successLiveCourse(List<Map<String, Object>> maps);
    void failLiveCourse(String msg);
}
