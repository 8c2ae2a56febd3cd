/*
 * Callback pair: successPay gets one map, failPay a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface PayView {
    void successPay(Map<String, Object> map);
    void failPay(String msg);
}
