/*
 * Callback pair: successFengcaiCommendList gets row maps, failFengcaiCommendList gets a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface FengcaiCommendListView {
    void successFengcaiCommendList(List<Map<String, Object>> maps);
    void failFengcaiCommendList(String msg);
}
