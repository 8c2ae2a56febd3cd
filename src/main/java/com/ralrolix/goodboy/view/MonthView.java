/*
 * Callback pair: successMonthList gets row maps, failMonthList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface MonthView {
    void successMonthList(List<Map<String, Object>> maps);
    void failMonthList(String msg);
}
