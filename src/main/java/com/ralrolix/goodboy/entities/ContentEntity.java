package com.ralrolix.goodboy.entities;

/**
 * The backend's answer whose content is a single value, such as a message or a token.
 */
public class ContentEntity {
    private String error;
    private String errmsg;
    private String content;

    public String getError() {
        return error;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getContent() {
        return content;
    }
}
