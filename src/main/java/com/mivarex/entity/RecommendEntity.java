/*
 * Holds four values with plain getters and setters: userName, photoNum and createTime as Strings,
 * and ifSuccess as an int. The setter places no limit on ifSuccess, so any int is accepted, and an
 * instance that was never set reads 0.
 */
package com.mivarex.entity;

public class RecommendEntity {
    private String userName;
    private String photoNum;
    private int ifSuccess;
    private String createTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIfSuccess() {
        return ifSuccess;
    }

    public void setIfSuccess(int ifSuccess) {
        this.ifSuccess = ifSuccess;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(String photoNum) {
        this.photoNum = photoNum;
    }

}
