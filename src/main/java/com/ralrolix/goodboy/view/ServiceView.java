/*
 * Callback pair: successServiceList gets row maps, failServiceList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface ServiceView {
    void successServiceList(List<Map<String, Object>> maps);
    void failServiceList(String msg);
}
