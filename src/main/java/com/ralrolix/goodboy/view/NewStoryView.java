/*
 * Callback pair: successNewStory gets one map, failNewStory a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface NewStoryView {
    void successNewStory(Map<String, Object> map);
    void failNewStory(String msg);
}
