/*
 * Callback pair: successStoryList gets row maps, failStoryList a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface StoryListView {
    void successStoryList(List<Map<String, Object>> maps);
    void failStoryList(String msg);
}
