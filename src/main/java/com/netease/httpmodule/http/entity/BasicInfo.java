/*
 * A mutable, serializable OperationInfo holding a description, a status code and a success flag.
 * The getters return whatever the setters last stored, defaulting to null, 0 and false.
 */
package com.netease.httpmodule.http.entity;

import java.io.Serializable;

/**
 * 返回服务器信息的基类<br/>
 */
public class BasicInfo implements OperationInfo, Serializable {
    /**
     * An explicit version id, so deserialization does not depend on a computed one; change it only
     * when the serialized fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;
    /** 操作描述 */
    protected String mDesc;
    /** 状态码 */
    protected int mStatus;
    /** 是否操作成功 */
    protected boolean mSuccessful;

    @Override
    public String getDesc() {
        return mDesc;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }
    
    @Override
    public boolean isSuccessful() {
        return mSuccessful;
    }

    /**
     * 设置Desc属性
     * @param desc 操作描述
     */
    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * 设置Status属性
     * @param status 状态码
     */
    public void setStatus(int status) {
        mStatus = status;
    }
    
    /**
     * 设置Successful属性
     * @param successful 操作是否成功
     */
    public void setSuccessful(boolean successful){
        mSuccessful = successful;
    }
}
