/*
 * Splits the raw answer on semicolons and keeps the braced values of resultStatus and result; a
 * null answer leaves both null, and other parts such as memo are skipped.
 */
package com.mivarex.alipay;

/** Alipay's answer "resultStatus={…};memo={…};result={…}", split into its parts. */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Checked before "result" because "resultStatus" also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // For "result={abc}" the prefix is 8 characters and the last brace is at index 11, giving
        // "abc".
        return part.substring(prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
