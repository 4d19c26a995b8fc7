package net.evnotec.inputmethod.vo

/**
 * Update info; updateLog and downUrl may be null, so check before use.
 */
data class AppVer(
    var appVerId: Int,
    //更新名称
    var appName:String,
    //更新的版本名
    var verName:String,
    //更新的版本码
    var verCode: Int,
    //更新的日志
    var updateLog: String?,
    //更新的下载地址
    var downUrl:String?,
)
