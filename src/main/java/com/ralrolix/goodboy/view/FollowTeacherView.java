/*
 * Callback pair: successFollowTeacher gets row maps, failFollowTeacher a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface FollowTeacherView {
    void successFollowTeacher(List<Map<String, Object>> maps);
    void failFollowTeacher(String msg);
}
