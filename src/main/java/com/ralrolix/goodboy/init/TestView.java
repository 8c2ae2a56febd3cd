/*
 * Receives the result of TestGet.getTest: a list of entry maps on success, or a message on any
 * failure.
 */
package com.ralrolix.goodboy.init;

import java.util.List;
import java.util.Map;

public interface TestView {
    void successCircleList(List<Map<String,Object>>list);
    void failPublishCircle(String str);
}
