package com.netease.httpmodule.http.entity;

/**
 * 返回服务器信息接口<br/>
 */

public interface OperationInfo {

    /**
     * 获取操作描述
     * @return 返回Description
     */
    public String getDesc();

    /**
     * 获取对应于服务器返回状态的Status
     * @return 返回状态码
     */
    public int getStatus();
    
    /**
     * 判断当前操作是否成功
     * @return 如果操作成功返回true，否则返回false
     */
    public boolean isSuccessful();
}
