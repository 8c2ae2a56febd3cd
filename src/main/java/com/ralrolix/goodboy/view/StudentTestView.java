/*
 * Callback pair: successTest gets row maps, failTest a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface StudentTestView {
    void successTest(List<Map<String, Object>> maps);
    void failTest(String msg);
}
