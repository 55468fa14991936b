/*
 * Computes the gateway request sign from a GwApiReq. formatUrlParam builds a sorted key=value
 * string from the request's fields and passes it to md5, which returns lower-case hex.
 */
package com.elnetro.mdb.utils;

import android.text.TextUtils;

import com.elnetro.mdb.apigw.request.GwApiReq;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    /**
     * 签名: the request's non-empty fields in key order as k=v joined by "&", MD5 in lower-case hex.
     * The params go in as their JSON.
     */
    public static String formatUrlParam(GwApiReq req) {
        // TreeMap keeps the keys in the order api, params, sign, version. For example, api a and
        // version 1.0 with null params and sign give api=a&version=1.0, which is then hashed.
        Map<String, String> fields = new TreeMap<>();
        fields.put("api", req.getApi());
        // The sign covers Gson's JSON text of the params, so it follows the map's iteration order.
        fields.put("params", req.getParams() == null ? null : new Gson().toJson(req.getParams()));
        fields.put("sign", req.getSign());
        fields.put("version", req.getVersion());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!TextUtils.isEmpty(field.getValue())) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, so each of the 16 bytes gives
                // two characters and the result is always 32 long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
