/*
 * Mutable user record; every field except userId may be null.
 */
package net.evnotec.inputmethod.vo

data class ImeUser(
    var userId: Int,
    var nickname: String?,
    var phone: String?,
    var endTime: String?,
    var voiceEndTime: String?,
    var token: String?,
    var imeUse: Boolean?,
    var voiceUse: Boolean?
)
