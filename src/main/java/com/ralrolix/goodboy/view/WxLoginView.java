/*
 * Callback pair: successWxLogin gets a LoginEntity, failWxLogin a message.
 */
package com.ralrolix.goodboy.view;

import com.ralrolix.goodboy.entities.LoginEntity;

public interface WxLoginView {
    void successWxLogin(LoginEntity entity);
    void failWxLogin(String msg);
}
