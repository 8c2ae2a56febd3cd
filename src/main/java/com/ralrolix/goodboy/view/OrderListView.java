/*
 * Callback pair: successOrderList gets row maps, failOrderList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface OrderListView {
    void successOrderList(List<Map<String, Object>> maps);
    void failOrderList(String msg);
}
