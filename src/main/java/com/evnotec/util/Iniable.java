package com.evnotec.util;

/**
 * 可写回 ini 文本的数据
 */
public interface Iniable {
    String toIniString();
}
