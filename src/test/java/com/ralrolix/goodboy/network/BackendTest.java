package com.ralrolix.goodboy.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.utils.SercertUtil;
import com.ralrolix.goodboy.view.CodeView;
import com.ralrolix.goodboy.view.LoginView;
import com.ralrolix.goodboy.view.RegisterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's own network classes reach the backend stand-in through the proxy settings alone.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private final List<String> answers = new ArrayList<>();

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    private final CodeView codeView = new CodeView() {
        public void successCode(String msg) { answers.add(msg); }
        public void failCode(String msg) { answers.add(msg); }
    };
    private final RegisterView registerView = new RegisterView() {
        public void successRegister(Map<String, Object> map) { answers.add("registered"); }
        public void failReigster(String msg) { answers.add(msg); }
    };
    private final LoginView loginView = new LoginView() {
        public void successLogin(LoginEntity entity) { answers.add("user " + entity.getUser_id() + " role " + entity.getRole()); }
        public void failLogin(String msg) { answers.add(msg); }
    };

    private String next(int count) {
        AppDriver.waitUntil(() -> answers.size() == count);
        return answers.get(count - 1);
    }

    @Test
    public void registrationWithTheTextedCodeCreatesAUserWhoCanLogIn() {
        String phone = "13700000501";
        AppDriver.server();
        new LoginGet().getSmsCode(phone, SercertUtil.getSercert(phone), "signup", codeView);
        assertEquals("获取短信验证码成功", next(1));

        new LoginGet().registerUser("1", phone, "654321", "000000", registerView);
        assertEquals("验证码错误", next(2));
        new LoginGet().registerUser("1", phone, "654321", AppDriver.server().lastSmsCode(phone), registerView);
        assertEquals("registered", next(3));

        new LoginGet().loginUser(phone, "654321", "", "1", "", loginView);
        String user = next(4);
        assertEquals("role 1", user.substring(user.indexOf("role")));
        new LoginGet().loginUser(phone, "123456", "", "1", "", loginView);
        assertEquals("账号或密码错误", next(5));
    }

    @Test
    public void uploadTokenComesOverHttps() {
        App.setToken("");
        AppDriver.server();
        new TokenGet().getToken();
        AppDriver.waitUntil(() -> !App.getToken().isEmpty());
        assertFalse(App.getToken().isEmpty());
    }
}
