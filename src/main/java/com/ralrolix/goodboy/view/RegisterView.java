/*
 * Callback pair: successRegister gets one map, failRegister a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface RegisterView {
    void successRegister(Map<String, Object> map);
    void failRegister(String msg);
}
