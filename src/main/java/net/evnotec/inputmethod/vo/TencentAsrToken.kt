/*
 * Mutable holder for speech-recognition credentials; strings default to empty, numbers to zero,
 * model to null.
 */
package net.evnotec.inputmethod.vo

class TencentAsrToken {
    var token = ""
    var tmpSecretId = ""
    var tmpSecretKey = ""
    var expiredTime:Long = 0
    var model: String? = null
    var points = 0
    var appId = ""
    var url = ""
}
