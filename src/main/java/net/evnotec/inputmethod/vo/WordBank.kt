/*
 * Word bank record with mutable fields; text fields may be null, numeric ones may not.
 */
package net.evnotec.inputmethod.vo

data class WordBank(
    var id: Int,
    var name: String?,
    var remarks: String?,
    var wordCount: Int,
    var downCount: Int,
    var url: String?,
    var updateTime: String?
)
