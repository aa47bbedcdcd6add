/*
 * Carries one commission row: a nick name, a phone number, a creation time, a num and an order
 * value. All five fields are Strings, so no arithmetic or number check is done on num or
 * orderValue here.
 */
package com.mivarex.entity;

public class MyCommissionEntity {
    private String createTime;
    private String nickName;
    /**
     * num is a String here, unlike the double num of MyWalletEntity.
     */
    private String num;
    private String orderValue;
    private String phoneNum;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
