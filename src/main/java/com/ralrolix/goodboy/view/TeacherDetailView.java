/*
 * Callback pair: successTeacherDetail gets one map, failTeacherDetail a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface TeacherDetailView {
    void successTeacherDetail(Map<String, Object> map);
    void failTeacherDetail(String msg);
}
