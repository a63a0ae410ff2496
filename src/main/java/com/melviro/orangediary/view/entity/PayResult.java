/*
 * Copies three values out of the raw result map at construction. Only resultStatus has a getter,
 * and toString prints all three.
 */
package com.melviro.orangediary.view.entity;

import java.util.Map;

/**
 * Result of the payment call, read from the map it returns (resultStatus, result, memo).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key missing from the map leaves its field null, and a null map throws
     * NullPointerException.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Nulls print as "null"; for example resultStatus={x};memo={null};result={y}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
