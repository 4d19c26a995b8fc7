/*
 * Groups one row of keys with the row's vertical window range.
 */
package net.evnotec.inputmethod.keyboard

/**
 * 一行按键：top、bottom 为该行在窗口中的纵向范围
 */
class RowKeys {
    val keys: MutableList<Key> = ArrayList()
    var top = 0
    var bottom = 0
}
