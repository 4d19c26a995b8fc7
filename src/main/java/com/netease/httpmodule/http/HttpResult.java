/*
 * Static factories for ServerResponse wrappers: one for a thrown exception, with code -2020 and
 * the throwable's message; one for a parse failure, with code -1 and a fixed message; and one with
 * a code, message and data chosen by the caller.
 */
package com.netease.httpmodule.http;

import com.netease.httpmodule.http.entity.ServerResponse;

public class HttpResult {


    /**
     * 生成一个默认的异常返回包装类
     */
    public static ServerResponse httpExceptionResponse(Throwable throwable) {
        ServerResponse br = new ServerResponse();
        br.setCode(-2020);
        br.setMsg(throwable.getMessage());
        return br;
    }

    /**
     * 生成一个默认的解析失败返回包装类
     */
    public static ServerResponse parseFialedResponse() {
        ServerResponse br = new ServerResponse();
        br.setCode(-1);
        br.setMsg("数据解析错误");
        return br;
    }




    /**
     * 生成返回的包装类
     */
    public static ServerResponse<Object> response(int code, String msg, Object result) {
        ServerResponse<Object> br = new ServerResponse<>();
        br.setMsg(msg);
        br.setCode(code);
        br.setData(result);
        return br;
    }

}
