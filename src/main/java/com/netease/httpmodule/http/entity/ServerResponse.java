/*
 * Generic envelope that Gson fills from a server reply. It only stores the fields, so callers must
 * check code themselves before using data.
 */
package com.netease.httpmodule.http.entity;

/**
 * 服务器返回的包装：code 为0表示成功，msg 为提示，data 为数据
 */
public class ServerResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
