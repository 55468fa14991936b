/*
 * Read-only response envelope with an integer success value, a typed result and an inner error
 * model holding a code and a message; nothing here sets the fields.
 */
package com.elnetro.mdb.apigw;

import java.io.Serializable;

public class GwResultModel<T> implements Serializable {
    private int success;
    public class ErrorModel{
        public int code;
        public String message;
    }
    private T result;
    private ErrorModel error;

    public int getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public ErrorModel getError() {
        return error;
    }
}
