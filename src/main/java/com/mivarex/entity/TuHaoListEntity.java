/*
 * Holds one user's row in a list: photo, nickname, id, an award amount and a like count, stored
 * without checks.
 */
package com.mivarex.entity;

public class TuHaoListEntity {
    private String userPhoto;
    /**
     * awardNum is a double while likeNum is an int, so totals of awardNum may carry binary
     * rounding, as 0.1 + 0.2 does.
     */
    private double awardNum;
    private int likeNum;
    private String nickName;
    private int userId;

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public double getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(double awardNum) {
        this.awardNum = awardNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
