package com.iflytek.inputmethod.business.inputdecode.impl.engine;

/**
 * 引擎中的一条用户词，由本地引擎（JNI，nativeSmartGetUserWord）创建并填写。
 * 引擎库不在本项目中，树中也没有代码读取它的字段，因此这里不声明字段。
 */
public class EngineWord {
}
