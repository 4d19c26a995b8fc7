/*
 * Request URLs as string constants: one for the OSS token service, read by HttpRequestVersion, and
 * five location and accessory endpoints that share one host and port.
 */
package com.netease.httpmodule.http.entity;

public class URLAddress {

    /**
     * 请求 oss 相关配置
     */
    public static final String URL_DICT = "https://service.example/app/rest/v1.0/service/oss/ossToken.do";


    public static final String URL_ALL_CITY="http://203.0.113.10:8080/locations/alllocations";
    public static final String URL_SINGAL_CITY="http://203.0.113.10:8080/locations/location/";
    public static final String URL_LIST_MP3_AND_PICTURE=" http://203.0.113.10:8080/locations/accessory/";
    public static final String URL_MP3_BY_ID="http://203.0.113.10:8080/accessories/accessory/audio/";
    public static final String URL_PICTURE_BY_ID="http://203.0.113.10:8080/accessories/accessory/image/";
}
