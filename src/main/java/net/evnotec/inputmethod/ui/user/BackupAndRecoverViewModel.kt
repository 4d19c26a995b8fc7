/*
 * Backs up and restores three kinds of user data against a remote account: settings held in
 * SharedPreferences, the input method's user dictionary, and stored common words. A JSON template
 * in assets drives the settings. Its items name string resources, collectSettings fills each
 * item's value from preferences, and recover writes the values back through recoverSetting. The
 * dictionary and common words travel together as one WordBackup, zipped into a single entry and
 * AES-encrypted with the account's userKey. setBackupSettings must receive the server's Backup
 * before recover runs, and each operation runs on the IO dispatcher and reports a
 * semicolon-separated summary through its complete callback.
 */
package net.evnotec.inputmethod.ui.user

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnotec.inputmethod.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.db.CommonWordRepository
import net.evnotec.inputmethod.network.repository.UserRepository
import net.evnotec.inputmethod.utils.AESUtil
import net.evnotec.inputmethod.utils.JsonUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.Backup
import net.evnotec.inputmethod.vo.BackupSettingItem
import net.evnotec.inputmethod.vo.BackupSettings
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.WordBackup

class BackupAndRecoverViewModel(val repository: UserRepository, val commonWordRepository: CommonWordRepository) : ViewModel() {
    /**
     * Guards backupSettings, which the parsing coroutine in setBackupSettings writes and the
     * recover coroutine reads.
     */
    val lock = Object()
    /**
     * Holds the settings parsed from the last Backup given to setBackupSettings; until parsing
     * succeeds it is a default instance, which recover reports as empty when its version or item
     * list is empty.
     */
    var backupSettings: BackupSettings = BackupSettings()
    /**
     * Server-side backup record; its userKey encrypts uploads in backup, and together with
     * userDictPath it locates and decrypts the download in recover. Every field starts as null.
     */
    var backup: Backup = Backup(null, null, null, null, null)

    /**
     * Returns the repository's flow unchanged; callers collect it and pass the resulting Backup to
     * setBackupSettings.
     */
    suspend fun getBackupSettings(): Flow<HttpResult<Backup>> {
        return repository.getBackupSettings()
    }

    /**
     * Parsing of backup.content runs on the IO dispatcher while this.backup is replaced at once,
     * so backupSettings can briefly lag behind backup. Content that parses to null leaves
     * backupSettings as it was.
     */
    fun setBackupSettings(backup: Backup) {
        viewModelScope.launch(Dispatchers.IO) {
            JsonUtils.fromJson(backup.content, BackupSettings::class.java)?.let {
                synchronized(lock) { backupSettings = it }
            }
        }
        this.backup = backup
    }

    /**
     * Each enabled category produces its own "label : outcome" line. Settings upload on their own,
     * while the dictionary and common words share one upload, so both of their lines receive the
     * same server data or message. A line that no longer ends in ": " already holds a local
     * failure and gets nothing more appended.
     */
    fun backup(
            context: Context, shouldBackupSettings: Boolean, shouldBackupUserDict: Boolean,
            shouldBackupCommonWords: Boolean, complete: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            var settingsResult = ""
            if (shouldBackupSettings) {
                // A null result means the template parsed to null; an unreadable asset throws from
                // collectSettings instead.
                val settings = collectSettings(context)
                var settingsLine = context.getString(R.string.settings) + " : "
                settingsLine += if (null != settings) {
                    // Only the first emission of the upload flow is used; an empty flow yields
                    // null and is reported as backup_failed.
                    val settingsData = repository.backupSettings(JsonUtils.toJson(settings)).firstOrNull()
                    when {
                        null == settingsData -> {
                            context.getString(R.string.backup_failed)
                        }
                        settingsData.isSuccessful -> {
                            settingsData.data
                        }
                        else -> {
                            // A failed response without a message falls back to backup_failed.
                            settingsData.msg ?: context.getString(R.string.backup_failed)
                        }
                    }
                } else {
                    context.getString(R.string.backup_template_file_load_failed)
                }
                settingsResult = settingsLine
            }

            var userDictResult = ""
            var commonWordsResult = ""
            val wordBackup = WordBackup()
            if (shouldBackupUserDict) {
                userDictResult = context.getString(R.string.user_dict) + " : "
                // If there is no IME instance or no user database, the dictionary is left out of
                // the upload and the failure is recorded on this line.
                EvnotecIme.instance?.getUserDb()?.let {
                    wordBackup.userDict.putAll(it)
                } ?: run {
                    userDictResult += context.getString(R.string.get_user_db_failed)
                }
            }
            if (shouldBackupCommonWords) {
                commonWordsResult = context.getString(R.string.common_words) + " : "
                // findAll may itself return null; that case and an empty first emission both count
                // as having no common words.
                val words = commonWordRepository.findAll()?.firstOrNull()
                if (words.isNullOrEmpty()) {
                    commonWordsResult += context.getString(R.string.common_words_empty)
                } else {
                    wordBackup.commonWords.addAll(words)
                }
            }
            // When WordBackup reports itself empty, nothing is uploaded, so each category line
            // keeps only what was appended above, possibly just its label.
            if (!wordBackup.isEmpty()) {
                // The word backup is zipped and then encrypted with the user's key before upload
                val content = JsonUtils.toJson(wordBackup)
                val bo = ByteArrayOutputStream()
                val zos = ZipOutputStream(bo)
                // Closing the zip stream through use finishes the archive inside bo, so bo is read
                // only after this block.
                zos.use {
                    // This entry name must match the one recover looks up after decrypting.
                    zos.putNextEntry(ZipEntry("user_dict"))
                    zos.write(content.toByteArray())
                    zos.closeEntry()
                }
                // A null result is treated as an encryption failure; the key is whatever
                // setBackupSettings last stored in backup.
                val encrypt = AESUtil.encrypt(bo.toByteArray(), backup.userKey)
                if (null == encrypt) {
                    // Only lines still ending in ": " receive this fixed error text, so a line
                    // that already holds a local failure keeps that message instead.
                    if (shouldBackupUserDict && userDictResult.endsWith(": ")) {
                        userDictResult += "数据读取错误"
                    }
                    if (shouldBackupCommonWords && commonWordsResult.endsWith(": ")) {
                        commonWordsResult += "数据读取错误"
                    }
                } else {
                    // If the flow emits nothing, neither line gets an outcome and each ends with
                    // just its label.
                    repository.saveUserDict(encrypt).firstOrNull()?.let {
                        if (it.isSuccessful) {
                            if (shouldBackupUserDict && userDictResult.endsWith(": ")) {
                                userDictResult += it.data
                            }
                            if (shouldBackupCommonWords && commonWordsResult.endsWith(": ")) {
                                commonWordsResult += it.data
                            }
                        } else {
                            if (shouldBackupUserDict && userDictResult.endsWith(": ")) {
                                userDictResult += it.msg
                            }
                            if (shouldBackupCommonWords && commonWordsResult.endsWith(": ")) {
                                commonWordsResult += it.msg
                            }
                        }
                    }
                }
            }
            // Example: with settings and common words enabled, the message is the settings line
            // plus ";", a line break, then the common words line plus ";". Disabled categories
            // keep an empty string and are skipped.
            val message = StringBuilder()
            if (settingsResult.isNotEmpty()) {
                message.append(settingsResult).append(";")
            }
            if (userDictResult.isNotEmpty()) {
                if (message.isNotEmpty()) {
                    message.appendLine()
                }
                message.append(userDictResult).append(";")
            }
            if (commonWordsResult.isNotEmpty()) {
                if (message.isNotEmpty()) {
                    message.appendLine()
                }
                message.append(commonWordsResult).append(";")
            }
            complete(message.toString())
        }
    }

    /**
     * Reads the whole template asset and fills its items in place, so the returned object is the
     * template carrying current values. Items whose key has no string resource keep their template
     * value.
     */
    @Throws(IOException::class)
    fun collectSettings(context: Context): BackupSettings? {
        val inputStream = context.assets.open("backup_template.json")
        val templateBytes = inputStream.use { it.readBytes() }
        val backupSettings = JsonUtils.fromJson(String(templateBytes), BackupSettings::class.java) ?: return null
        val settings = backupSettings.allSettings()
        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context)
        val resources = context.resources
        val packageName = context.packageName
        settings.forEach {
            collectSetting(resources, it, packageName, sharedPreferences)
        }
        return backupSettings
    }

    /**
     * item.key names a string resource whose text is the real preference key, and
     * item.defaultValue names a resource holding the fallback value. Example: for an int item
     * whose preference is absent, the default resource's text is parsed with toInt, or 0 is used
     * if that resource does not exist. An unrecognised type leaves item.value unchanged.
     */
    fun collectSetting(
            resources: Resources, item: BackupSettingItem, packageName: String,
            sharedPreferences: SharedPreferences
    ) {
        val identifier = resources.getIdentifier(item.key, "string", packageName)
        if (identifier <= 0) return
        when (item.type) {
            "int" -> {
                val default = resources.getIdentifier(item.defaultValue, "string", packageName).let {
                    if (it > 0) {
                        // The default string must parse as an integer, or toInt throws
                        // NumberFormatException.
                        resources.getString(it).toInt()
                    } else {
                        0
                    }
                }
                item.value = sharedPreferences.getInt(resources.getString(identifier), default)
            }
            "bool" -> {
                val default = resources.getIdentifier(item.defaultValue, "bool", packageName)
                item.value = sharedPreferences.getBoolean(resources.getString(identifier), resources.getBoolean(default))
            }
            "string" -> {
                val default = resources.getIdentifier(item.defaultValue, "string", packageName).let {
                    if (it > 0) {
                        resources.getString(it)
                    } else {
                        null
                    }
                }
                item.value = sharedPreferences.getString(resources.getString(identifier), default)
            }
            "set" -> {
                // A null or empty defaultValue gives getStringSet a null fallback.
                val default = if (item.defaultValue.isNullOrEmpty()) {
                    null
                } else {
                    // The array resource is copied into a HashSet to match the Set type that
                    // getStringSet takes.
                    HashSet(resources.getStringArray(resources.getIdentifier(item.defaultValue, "array", packageName)).toList())
                }
                item.value = sharedPreferences.getStringSet(resources.getString(identifier), default)
            }
        }
    }

    /**
     * Restores settings from backupSettings and, when either word option is set, downloads one
     * encrypted archive. Both word options share a single result line. The archive is decrypted
     * with backup.userKey, written to user_dict.zip in the app's external files directory, and its
     * "user_dict" entry is parsed as a WordBackup.
     */
    fun recover(
            context: Context, shouldRecoverSettings: Boolean, shouldRecoverUserDict: Boolean,
            shouldRecoverCommonWords: Boolean, complete: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            var settingsResult = ""
            if (shouldRecoverSettings) {
                // Takes a snapshot under the lock, so a later write by setBackupSettings does not
                // change this run.
                val settings = synchronized(lock) { backupSettings }
                var settingsLine = context.getString(R.string.settings) + " : "

                settingsLine += if (settings.version.isNullOrEmpty() || settings.allSettings().isNullOrEmpty()) {
                    context.getString(R.string.empty_old_settings)
                } else {
                    // All settings are staged on one editor and applied together after the loop.
                    val editor = SharedPreferencesUtils.getSharedPreferences(context).edit()
                    settings.allSettings().forEach {
                        // A non-empty originKey is used as the preference key as it stands.
                        // Otherwise the key is resolved through a string resource, and items
                        // without one are skipped by return@forEach, which only moves on to the
                        // next item.
                        val key = if (it.originKey.isNullOrEmpty()) {
                            val identifier = context.resources.getIdentifier(it.key, "string", context.packageName)
                            if (identifier <= 0) {
                                return@forEach
                            }
                            context.getString(identifier)
                        } else {
                            it.originKey!!
                        }
                        recoverSetting(context, key, it, editor)
                    }
                    editor.apply()
                    // Success is reported whenever the loop finishes, including when
                    // recoverSetting skipped values whose type did not match.
                    context.getString(R.string.recover_success)
                }
                settingsResult = settingsLine
            }

            var userDictResult = ""
            var wordBackup: WordBackup? = null
            if (shouldRecoverUserDict || shouldRecoverCommonWords) {
                userDictResult = context.getString(R.string.user_dict_and_common_words) + " : "
                val path = backup.userDictPath
                val userKey = backup.userKey
                // Nothing is fetched unless both a download path and a key are present.
                if (path.isNullOrEmpty() || userKey.isNullOrEmpty()) {
                    userDictResult += context.getString(R.string.user_dict_path_empty)
                } else {
                    // If the flow emits nothing or the response body is null, the line keeps only
                    // its label.
                    repository.getUserDict(path).firstOrNull()?.let {
                        if (!it.isSuccessful) {
                            userDictResult += context.getString(R.string.user_dict_download_err)
                        } else {
                            val responseBody = it.body()
                            val bytes = responseBody?.bytes()
                            if (bytes != null) {
                                val file = File(context.getExternalFilesDir(null), "user_dict.zip")
                                val decrypt = AESUtil.decrypt(bytes, userKey)
                                if (null == decrypt) {
                                    userDictResult += context.getString(R.string.user_dict_download_err)
                                } else {
                                    // ZipFile reads from a file, so the decrypted archive is first
                                    // written to disk, overwriting any earlier user_dict.zip.
                                    file.writeBytes(decrypt)
                                    val zf = ZipFile(file)
                                    val entryStream = zf.getInputStream(zf.getEntry("user_dict"))
                                    // zf.use closes the archive after the entry stream has been
                                    // read and closed.
                                    val bytes = zf.use { entryStream.use { it.readBytes() } }
                                    wordBackup = JsonUtils.fromJson(String(bytes), WordBackup::class.java)
                                    if (null == wordBackup) {
                                        userDictResult += context.getString(R.string.user_dict_download_err)
                                    } else {
                                        // The user dictionary is restored only when
                                        // shouldRecoverUserDict is set, and common words only when
                                        // shouldRecoverCommonWords is set.
                                        if (shouldRecoverUserDict) {
                                            // Each of the three dictionary keys maps to its own
                                            // numeric id, which is passed to deleteUserDb and
                                            // addToUserDb2. For "pys" and "ens", existing entries
                                            // are deleted only when the backup has words, and
                                            // addToUserDb2 still runs with an empty list
                                            // otherwise. For "customs", both calls happen only
                                            // when the backup has words.
                                            var words = wordBackup!!.userDict["pys"]
                                            if (words.isNullOrEmpty()) {
                                                words = listOf()
                                            } else {
                                                EvnotecIme.instance?.deleteUserDb(31088)
                                            }
                                            EvnotecIme.instance?.addToUserDb2(31088, words)
                                            words = wordBackup!!.userDict["customs"]
                                            if (words.isNullOrEmpty()) {
                                                words = listOf()
                                            } else {
                                                EvnotecIme.instance?.deleteUserDb(7566691)
                                                EvnotecIme.instance?.addToUserDb2(7566691, words)
                                            }
                                            words = wordBackup!!.userDict["ens"]
                                            if (words.isNullOrEmpty()) {
                                                words = listOf()
                                            } else {
                                                EvnotecIme.instance?.deleteUserDb(28261)
                                            }
                                            EvnotecIme.instance?.addToUserDb2(28261, words)
                                        }
                                        if (shouldRecoverCommonWords) {
                                            // The backup's common words are handed to insert as
                                            // one list.
                                            commonWordRepository.insert(wordBackup!!.commonWords)
                                        }
                                        userDictResult += context.getString(R.string.recover_success)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Joins the lines the same way backup does, with at most two lines here.
            val message = StringBuilder()
            if (settingsResult.isNotEmpty()) {
                message.append(settingsResult).append(";")
            }
            if (userDictResult.isNotEmpty()) {
                if (message.isNotEmpty()) {
                    message.appendLine()
                }
                message.append(userDictResult).append(";")
            }
            complete(message.toString())
        }
    }

    /**
     * A null item.value writes nothing. For an int item, a Double such as 5.0 becomes 5 through
     * toInt, an Int is stored as is, and any other value goes through its string form, which
     * throws unless it is an integer. Bool, string and set items are written only when the value
     * already has the matching type, and are skipped otherwise.
     */
    fun recoverSetting(context: Context, key: String, item: BackupSettingItem, editor: SharedPreferences.Editor) {
        val value = item.value ?: return
        when (item.type) {
            "int" -> {
                val intValue = when (value) {
                    is Double -> {
                        value.toInt()
                    }
                    is Int -> {
                        value
                    }
                    else -> {
                        value.toString().toInt()
                    }
                }
                editor.putInt(key, intValue)
            }
            "bool" -> {
                if (value is Boolean) {
                    editor.putBoolean(key, value)
                }
            }
            "string" -> {
                if (value is String) {
                    editor.putString(key, value)
                }
            }
            "set" -> {
                // A set value is accepted only as a List; the unchecked cast treats its elements
                // as String, and the list is copied into a HashSet for putStringSet.
                if (value is List<*>) {
                    @Suppress("Unchecked_Cast")
                    editor.putStringSet(key, HashSet(value as List<String>))
                }
            }
        }
    }
}
