/*
 * Holds a candidate's text with two integers whose meanings are given per field.
 */
package net.evnotec.inputmethod.vo

data class Candidate(
    //候选词
    var text:String,
    //拼音序号(1-65535)，双拼，汉字,引导/消息
    var index:Int,
    //单音节个数(1，2，3)，分词位置(1-9)
    var sigleIndex:Int,
)
