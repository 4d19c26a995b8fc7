/*
 * Plain mutable holder: the key list starts empty and both edges start at zero.
 */
package net.evnotec.inputmethod.keyboard

/**
 * 一列按键：left、right 为该列在窗口中的横向范围
 */
class ColumnKeys {
    val keys: MutableList<Key> = ArrayList()
    var left = 0
    var right = 0
}
