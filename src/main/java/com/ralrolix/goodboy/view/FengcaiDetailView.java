/*
 * Callback pair: successFengcaiDetail gets one map, failFengcaiDetail a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface FengcaiDetailView {
    void successFengcaiDetail(Map<String, Object> map);
    void failFengcaiDetail(String msg);
}
