/*
 * Carries one wallet entry: content text, a creation time, a payType code, a useTypeName and an
 * amount, num.
 */
package com.mivarex.entity;

public class MyWalletEntity {
    private String content;
    /**
     * createtime is spelled in lower case, so its accessors are getCreatetime and setCreatetime.
     */
    private String createtime;
    private int payType;
    private String useTypeName;
    /**
     * num is a double, not a String as in MyCommissionEntity, so it can be used in arithmetic
     * directly.
     */
    private double num;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getUseTypeName() {
        return useTypeName;
    }

    public void setUseTypeName(String useTypeName) {
        this.useTypeName = useTypeName;
    }

    public double getNum() {
        return num;
    }

    public void setNum(double num) {
        this.num = num;
    }
}
