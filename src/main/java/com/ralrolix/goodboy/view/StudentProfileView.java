/*
 * Callback pair: successProfile gets one map, failProfile a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface StudentProfileView {
    void successProfile(Map<String, Object> map);
    void failProfile(String msg);
}
