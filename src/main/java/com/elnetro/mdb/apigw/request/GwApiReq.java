/*
 * Plain holder of the four gateway request fields. Callers set them and SignUtil.formatUrlParam
 * reads them, signing them in key order with the params serialized to JSON by Gson. Any field may
 * stay null, and empty ones are left out of the sign.
 */
package com.elnetro.mdb.apigw.request;

import java.io.Serializable;
import java.util.Map;

/**
 * The gateway's request envelope: the API name, its version, the business params and the sign.
 */
public class GwApiReq implements Serializable {
    private String api;
    private String version;
    private Map params;
    private String sign;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
