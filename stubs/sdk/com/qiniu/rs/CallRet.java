/**
 * Stand-in for the old Qiniu upload SDK's CallRet, which no registry serves: the outcome of an
 * upload, with the server's reply (or, if no reply came, the error's text).
 */
package com.qiniu.rs;

public class CallRet {
    private final int statusCode;
    private final String response;

    public CallRet(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CallRet{status=" + statusCode + ", response=" + response + "}";
    }
}
