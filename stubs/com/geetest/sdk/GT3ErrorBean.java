package com.geetest.sdk;

/**
 * Stand-in for the GT3 captcha SDK, which no registry here serves and whose service can't be
 * reached: only the members that GeetestModule calls, with a plain captcha dialog.
 */
public class GT3ErrorBean {
    public String errorCode;
    public String errorDesc;

    public GT3ErrorBean(String errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() {
        return "GT3ErrorBean{errorCode='" + errorCode + "', errorDesc='" + errorDesc + "'}";
    }
}
