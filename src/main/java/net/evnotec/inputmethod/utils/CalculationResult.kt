package net.evnotec.inputmethod.utils

/**
 * 计算结果数据类
 * @property expression 原始表达式
 * @property start 表达式开始位置
 * @property result 计算结果
 */
data class CalculationResult(val expression: String, val start: Int, val result: String)
