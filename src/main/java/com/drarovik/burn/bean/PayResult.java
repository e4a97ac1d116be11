/*
 * Pulls the status and result strings out of a payment result map.
 */
package com.drarovik.burn.bean;

import java.util.Map;

/** Alipay's result map, read by key. */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null; a missing key leaves only its own field null.
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
