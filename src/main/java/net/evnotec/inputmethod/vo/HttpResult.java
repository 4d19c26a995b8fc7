/*
 * Carries one server reply; the class has no setters, and success is read from the code alone.
 */
package net.evnotec.inputmethod.vo;

/**
 * 服务端统一返回结构：code 为 0 表示成功，msg 为提示信息，data 为数据
 */
public class HttpResult<T> {
    public static final int CODE_SUCCESS = 0;
    /** 请求未到达服务端（网络异常等）时的返回码 */
    public static final int CODE_NULL = -1;

    private int code;
    private String msg;
    private T data;

    public HttpResult() {
    }

    public HttpResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> HttpResult<T> nullReturn(String msg) {
        return new HttpResult<>(CODE_NULL, msg, null);
    }

    public boolean isSuccessful() {
        // A result built with the no-argument constructor has code 0 and therefore reports
        // success, whatever data holds.
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
