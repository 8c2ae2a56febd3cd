/*
 * Callback pair: successAdList gets row maps, failAdList gets a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface AddListView {
    void successAdList(List<Map<String, Object>> maps);
    void failAdList(String msg);
}
