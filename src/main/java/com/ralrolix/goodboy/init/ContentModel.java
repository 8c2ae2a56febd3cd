package com.ralrolix.goodboy.init;

import java.util.List;
import java.util.Map;

/**
 * The backend's answer of the learn list: a list of records.
 */
public class ContentModel {
    private String error;
    private String errmsg;
    private List<Map<String, Object>> content;

    public String getError() {
        return error;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<Map<String, Object>> getContent() {
        return content;
    }
}
