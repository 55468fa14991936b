package com.elnetro.mdb.apigw;

import java.io.Serializable;

/**
 * The gateway's error: its code and message.
 */
public class GwErrorModel implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
