/*
 * Callback pair: successOrder gets one map, failOrder a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface OrderDetailView {
    void successOrder(Map<String, Object> map);
    void failOrder(String msg);
}
