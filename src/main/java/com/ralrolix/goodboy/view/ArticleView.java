/*
 * Callback pair: successArticle gets one map, failArticle a message.
 */
package com.ralrolix.goodboy.view;

import java.util.Map;

public interface ArticleView {
    void successArticle(Map<String, Object> map);
    void failArticle(String msg);
}
