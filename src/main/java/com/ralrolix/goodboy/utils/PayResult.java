/*
 * The two keys are copied once, so neither getter returns null. A null map or a missing key keeps
 * the empty default.
 */
package com.ralrolix.goodboy.utils;

import java.util.Map;

/**
 * The pay result map: "resultStatus" ("9000" is paid) and "result", the text to verify.
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A key present with a null value also keeps the default.
        if (rawResult.get("resultStatus") != null) {
            resultStatus = rawResult.get("resultStatus");
        }
        if (rawResult.get("result") != null) {
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
