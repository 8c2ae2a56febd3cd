package com.ralrolix.goodboy.entities;

import java.util.List;
import java.util.Map;

/**
 * The backend's answer whose content is a list of records.
 */
public class ListEntity {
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
