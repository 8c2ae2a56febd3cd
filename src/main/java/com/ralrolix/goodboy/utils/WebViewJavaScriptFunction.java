/*
 * Callback type with one method that receives a string tag; implementers decide what each tag
 * does.
 */
package com.ralrolix.goodboy.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
