/*
 * Callback pair: successStart gets one map, failStart a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface StartClassView {
    void successStart(Map<String, Object> map);
    void failStart(String msg);
}
