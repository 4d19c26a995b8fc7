/*
 * Describes one backed-up setting; only key and type are non-null, and value may hold any type.
 */
package net.evnotec.inputmethod.vo

data class BackupSettingItem(
    var key: String,
    var originKey: String?,
    var value: Any?,
    var defaultValue: String?,
    var type: String,
    var description: String?,
)
