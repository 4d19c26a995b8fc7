package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity;

/**
 * 一条自定义短语，由本地引擎（JNI，nativeSmartGetCustomPhrase）创建并填写。
 * 引擎库不在本项目中，树中也没有代码读取它的字段，因此这里不声明字段。
 */
public class CustomPhrases {
}
