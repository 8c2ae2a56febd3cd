/*
 * Callback pair: successWorkList gets row maps, failWorkList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface WorkView {
    void successWorkList(List<Map<String, Object>> maps);
    void failWorkList(String msg);
}
