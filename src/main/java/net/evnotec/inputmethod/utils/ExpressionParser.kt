package net.evnotec.inputmethod.utils

import java.util.Locale

private val NUMBER_CHARS = "0123456789.+-*/"

fun findTrailingExpression(text: String): CalculationResult? {
    val end = text.length
    var start = end

    // Walks back over digits, dots and operators. For "sum 12+3*4", start lands on '1' and expr is
    // "12+3*4".
    while (start > 0 && text[start - 1] in NUMBER_CHARS) start--
    if (start == end) return null

    val expr = text.substring(start, end)

    val numbers = ArrayList<Double>(8)
    val ops = ArrayList<Char>(8)
    if (!parse(expr, numbers, ops)) return null

    // expr must contain at least one operator
    if (ops.isEmpty()) return null

    val result = try {
        compute(numbers, ops) ?: return null
    } catch (e: Exception) {
        return null
    }
    // start is the index in text where expr begins, so a caller can replace just the trailing
    // expression.
    return CalculationResult(expr, start, formatResult(result))
}

// Parse into lists without regex. Returns false on any syntax error.
fun parse(s: String, numbers: ArrayList<Double>, ops: ArrayList<Char>): Boolean {
    var i = 0
    while (i < s.length) {
        when {
            s[i] == '+' || s[i] == '*' || s[i] == '/' -> {
                // A binary operator needs exactly one more number than operators so far, so a
                // leading or doubled '+', '*' or '/' fails.
                if (numbers.size != ops.size + 1) return false
                ops.add(s[i])
                i++
            }
            // '-' is either the sign of a number or a subtraction operator.
            s[i] == '-' -> {
                when {
                    // Equal counts mean no operand is pending, so '-' is a sign. "3*-2" parses as
                    // 3 * (-2).
                    numbers.size == ops.size -> {
                        // Sign of an upcoming number (start of expression or after another operator).
                        i++
                        val start = i
                        var dots = 0
                        while (i < s.length && (s[i].isDigit() || s[i] == '.')) {
                            if (s[i] == '.') dots++
                            if (dots > 1) return false
                            i++
                        }
                        // A '-' with no digits or dots after it, as in "5*-" or "--1", is
                        // rejected.
                        if (i == start) return false
                        numbers.add(-(s.substring(start, i).toDoubleOrNull() ?: return false))
                    }
                    numbers.size == ops.size + 1 -> {
                        // After a number treat '-' as subtraction and defer it to compute().
                        ops.add('-')
                        i++
                    }
                    else -> return false
                }
            }
            s[i].isDigit() || s[i] == '.' -> {
                val start = i
                var dots = 0
                while (i < s.length && (s[i].isDigit() || s[i] == '.')) {
                    if (s[i] == '.') dots++
                    if (dots > 1) return false
                    i++
                }
                numbers.add(s.substring(start, i).toDoubleOrNull() ?: return false)
            }
            else -> return false
        }
    }
    // Rejects a trailing operator such as "3+".
    return numbers.size == ops.size + 1
}

fun compute(numbers: ArrayList<Double>, ops: ArrayList<Char>): Double? {
    // Handle * and / first
    val terms = ArrayList<Double>(numbers.size)
    val termOps = ArrayList<Char>(ops.size)
    // Relies on parse() leaving numbers.size == ops.size + 1.
    terms.add(numbers[0])
    for (i in ops.indices) {
        when (ops[i]) {
            '*' -> terms[terms.lastIndex] = terms[terms.lastIndex] * numbers[i + 1]
            '/' -> {
                // Division by zero gives null rather than an infinite result.
                if (numbers[i + 1] == 0.0) return null
                terms[terms.lastIndex] = terms[terms.lastIndex] / numbers[i + 1]
            }
            else -> {
                // '*' and '/' fold into the last kept number. For 2+3*4, terms is [2, 12] and
                // termOps is ['+'].
                terms.add(numbers[i + 1])
                termOps.add(ops[i])
            }
        }
    }

    // Handle + and -
    var result = terms[0]
    for (i in termOps.indices) {
        result = when (termOps[i]) {
            '+' -> result + terms[i + 1]
            '-' -> result - terms[i + 1]
            else -> return null
        }
    }
    return result
}

fun formatResult(result: Double): String {
    // Overflow, such as 1e308*10, ends up here as "Error".
    if (result.isNaN() || result.isInfinite()) return "Error"
    val formatted = "%.6f".format(Locale.ROOT, result)
    var end = formatted.length
    // Trims trailing zeros and then a bare point, so 2.5 gives "2.500000" and then "2.5", and 4.0
    // gives "4".
    while (end > 0 && formatted[end - 1] == '0') end--
    if (end > 0 && formatted[end - 1] == '.') end--
    return formatted.substring(0, end)
}
