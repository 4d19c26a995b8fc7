/*
 * Holds one backup record: content, time, user dictionary path and time, and a user key, all
 * nullable.
 */
package net.evnotec.inputmethod.vo

data class Backup(
    var content: String?,
    var time: String?,
    var userDictPath: String?,
    var userDictTime: String?,
    var userKey: String?,
)
