/*
 * Callback pair: successParentList gets row maps, failParentList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface ParentListView {
    void successParentList(List<Map<String, Object>> maps);
    void failParentList(String msg);
}
