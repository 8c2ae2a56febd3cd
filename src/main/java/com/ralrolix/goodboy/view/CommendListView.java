/*
 * Callback pair: successCommendList gets row maps, failCommendList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface CommendListView {
    void successCommendList(List<Map<String, Object>> maps);
    void failCommendList(String msg);
}
