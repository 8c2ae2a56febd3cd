package com.ralrolix.goodboy.entities;

/**
 * The upload host's answer: the stored file's key.
 */
public class UploadEntity {
    private String key;
    private String hash;

    public String getKey() {
        return key;
    }
}
