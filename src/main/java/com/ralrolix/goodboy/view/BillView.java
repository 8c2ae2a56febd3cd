/*
 * Callback pair: successBillList gets row maps, failBillList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface BillView {
    void successBillList(List<Map<String, Object>> maps);
    void failBillList(String msg);
}
