/*
 * Carries the seven string values of a logged-in user, all set together by the constructor; only
 * user_id and role can be read back, through the two getters.
 */
package com.ralrolix.goodboy.entities;

/**
 * The logged-in user as the login answers describe it.
 */
public class LoginEntity {
    private String error;
    private String nickname;
    private String user_id;
    private String role;
    private String has_paypwd;
    private String has_login;
    private String errmsg;

    /**
     * Each argument is stored exactly as given, with no checks, so any field may be null.
     */
    public LoginEntity(String error, String nickname, String user_id, String role, String has_paypwd, String has_login, String errmsg) {
        this.error = error;
        this.nickname = nickname;
        this.user_id = user_id;
        this.role = role;
        this.has_paypwd = has_paypwd;
        this.has_login = has_login;
        this.errmsg = errmsg;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRole() {
        return role;
    }
}
