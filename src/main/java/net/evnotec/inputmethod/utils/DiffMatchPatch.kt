/*
 * Diffs two strings and returns the segments as this package's own Diff values, which keeps the
 * library's types out of callers.
 */
package net.evnotec.inputmethod.utils

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch as Dmp

/** 文本差异比较：diff-match-patch（org.bitbucket.cowwoc）的 diffMain，结果换成本包的 Diff */
class DiffMatchPatch {
    enum class Operation { DELETE, INSERT, EQUAL }

    class Diff(val operation: Operation, val text: String) {
        override fun toString() = "Diff($operation,\"$text\")"
    }

    private val dmp = Dmp()

    /**
     * valueOf matches each library operation by name, so renaming a constant here would make it
     * throw.
     */
    fun diffMain(text1: String, text2: String): List<Diff> =
        dmp.diffMain(text1, text2).map { Diff(Operation.valueOf(it.operation.name), it.text) }
}
