/**
 * Stand-in for the old Qiniu upload SDK's Authorizer, which no registry serves: holds the upload
 * token that com.qiniu.io.IO sends with each file.
 */
package com.qiniu.auth;

public class Authorizer {
    private volatile String uploadToken;

    public void setUploadToken(String token) {
        uploadToken = token;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
