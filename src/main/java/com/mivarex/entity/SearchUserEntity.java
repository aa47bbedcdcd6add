/*
 * Holds a user found by search: a user id, a user name and a user photo string, each set and read
 * as a plain field with no checks.
 */
package com.mivarex.entity;

public class SearchUserEntity {
    private int userId;
    private String userName;
    private String userPhoto;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
