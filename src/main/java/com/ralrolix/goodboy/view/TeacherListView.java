/*
 * Callback pair: successTeacherList gets row maps, failTeacherList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface TeacherListView {
    void successTeacherList(List<Map<String, Object>> maps);
    void failTeacherList(String msg);
}
