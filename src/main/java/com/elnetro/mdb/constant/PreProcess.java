/*
 * Serializable read-only holder for pre-check parameters; newCaptcha is a Boolean and can be null,
 * while success defaults to 0.
 */
package com.elnetro.mdb.constant;

import java.io.Serializable;

/**
 * 预校验参数
 */
public class PreProcess implements Serializable {
    private int success;
    private String gt;
    private String challenge;
    private Boolean newCaptcha;

    public int getSuccess() {
        return success;
    }

    public String getGt() {
        return gt;
    }

    public String getChallenge() {
        return challenge;
    }

    public Boolean getNewCaptcha() {
        return newCaptcha;
    }
}
