/*
 * Callback pair: successFengcaiList gets row maps, failFengcaiList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface FengcaiListView {
    void successFengcaiList(List<Map<String, Object>> maps);
    void failFengcaiList(String msg);
}
