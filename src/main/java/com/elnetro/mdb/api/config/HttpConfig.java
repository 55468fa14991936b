/*
 * Network settings kept as static fields; the two base URLs are not final and other modules
 * reassign them at runtime.
 */
package com.elnetro.mdb.api.config;

public class HttpConfig {
    public static int HTTP_TIME = 15; //请求超时时间
    /**
     * GwApi reads this once when that class is first loaded, so later assignments do not reach its
     * client.
     */
    public static String BASE_URL_GT = "https://apigw-test.shop.example/";
    public static final String CHECK_HEADER_KEY = "public_api";
    public static final String CHECK_HEADER_VALVE = "public";
    public static final String SORT_HEADER_VALVE = "sort";
    public static String BASE_URL_CHECK = "https://test-api.internal.example/app/";
}
