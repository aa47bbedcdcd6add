/**
 * Stand-in for the old WeChat SDK's payment request (PayReq), which no registry serves. It only
 * holds the fields the app fills in; the stand-in IWXAPI never sends it.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
