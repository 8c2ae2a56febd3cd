package com.ralrolix.goodboy.entities;

import java.util.Map;

/**
 * The backend's answer whose content is one record.
 */
public class MapEntity {
    private String error;
    private String errmsg;
    private Map<String, Object> content;

    public String getError() {
        return error;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Map<String, Object> getContent() {
        return content;
    }
}
