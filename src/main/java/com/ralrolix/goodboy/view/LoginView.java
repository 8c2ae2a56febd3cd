/*
 * Callback pair: successLogin gets a LoginEntity, failLogin a message.
 */
package com.ralrolix.goodboy.view;

import com.ralrolix.goodboy.entities.LoginEntity;

public interface LoginView {
    void successLogin(LoginEntity entity);
    void failLogin(String msg);
}
