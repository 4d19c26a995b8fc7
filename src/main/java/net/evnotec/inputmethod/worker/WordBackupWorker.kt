/*
 * Backs up the user's dictionary entries and common words as a WorkManager job: the entries are
 * serialized to JSON, stored as one zip entry, encrypted with a per-user key from the backup
 * settings and uploaded through the user repository. The companion object holds process-wide
 * state, an in-memory time of the last successful upload and an atomic flag that lets only one
 * backup run at a time. doWork calls backup on the IO dispatcher, backup checks the setting, the
 * interval and the flag, and then calls doBackup. Calling doBackup directly skips all three
 * checks.
 */
package net.evnotec.inputmethod.worker

import android.content.Context
import android.os.SystemClock

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import dagger.hilt.android.EntryPointAccessors

import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.PermitChecker
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.utils.AESUtil
import net.evnotec.inputmethod.utils.DateUtils
import net.evnotec.inputmethod.utils.JsonUtils
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.vo.WordBackup

class WordBackupWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(
    context,
    workerParameters
) {

    companion object {
        private const val TAG = "WordBackupWorker"
        /**
         * 24 hours in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
         */
        private const val MIN_INTERVAL_MS = 24 * 60 * 60 * 1000L

        /**
         * Volatile so that a time written after an upload on one thread is seen by the interval
         * check on other threads.
         */
        @Volatile
        var lastBackupMillis: Long = 0L

        private val isBackingUp = AtomicBoolean(false)

        /**
         * A skip because of the interval or a concurrent run returns success, while a disabled
         * setting returns failure.
         */
        suspend fun backup(context: Context): Result {
            if (!GlobalVariables.autoBackupDict) {
                return Result.failure()
            }
            // elapsedRealtime counts from boot, including deep sleep, and lastBackupMillis lives
            // only in memory, so the 24h gap holds within one process; a reboot or process restart
            // allows another backup at once. Zero means no backup has succeeded yet.
            if (lastBackupMillis > 0 && SystemClock.elapsedRealtime() - lastBackupMillis < MIN_INTERVAL_MS) {
                LogUtils.v(TAG, "skip backup,last backup within 24h")
                return Result.success()
            }
            // The compare-and-set claims the flag atomically, so a second caller sees true and
            // returns. The finally block clears the flag even when doBackup returns early or
            // throws.
            if (!isBackingUp.compareAndSet(false, true)) {
                LogUtils.v(TAG, "skip backup,another backup running")
                return Result.success()
            }
            try {
                return doBackup(context)
            } finally {
                isBackingUp.set(false)
            }
        }

        suspend fun doBackup(context: Context): Result {
            LogUtils.v(
                TAG,
                "start backup " + DateUtils.getTimeFormatText(System.currentTimeMillis())
            )
            val permitChecker = PermitChecker(context)
            // Missing user info or a null imeUse value counts as not permitted.
            val isVip = permitChecker.getUserInfo().firstOrNull()?.data?.imeUse ?: false
            LogUtils.v(TAG, "is vip $isVip")
            if (!isVip) {
                return Result.failure()
            }
            val wordBackup = WordBackup()
            val userDb = EvnotecIme.instance?.getUserDb()
            // When EvnotecIme.instance is null, only common words go into the backup.
            if (!userDb.isNullOrEmpty()) {
                wordBackup.userDict.putAll(userDb)
            }
            val entryPoints = EntryPointAccessors.fromApplication(
                context,
                RepositoryEntryPoints::class.java
            )
            val userRepository = entryPoints.userRepository()
            val commonWords = entryPoints.commonWordsRepository().findAll().firstOrNull()
            if (!commonWords.isNullOrEmpty()) {
                wordBackup.commonWords.addAll(commonWords)
            }

            if (wordBackup.isEmpty()) {
                LogUtils.v(TAG, "word backup empty")
                // 如果单词和常用语都是空，就不备份了
                return Result.success()
            }
            val json = JsonUtils.toJson(wordBackup)
            // The inner use closes the ZipOutputStream before toByteArray is read, which writes
            // the zip's central directory. Reading the bytes earlier would give an incomplete
            // archive.
            return ByteArrayOutputStream().use { byteArrayOutputStream ->
                ZipOutputStream(byteArrayOutputStream).use { zipOutputStream ->
                    zipOutputStream.putNextEntry(ZipEntry("user_dict"))
                    zipOutputStream.write(json.toByteArray())
                    zipOutputStream.closeEntry()
                }
                // The backup settings are fetched after zipping, and missing settings data fails
                // the run.
                val backupInfo = userRepository.getBackupSettings().firstOrNull()?.data
                LogUtils.v(TAG, "backup info $backupInfo")
                if (backupInfo == null) {
                    return Result.failure()
                }
                // The whole zip archive is encrypted, and a null result from the encryption fails
                // the run.
                val encrypt =
                    AESUtil.encrypt(byteArrayOutputStream.toByteArray(), backupInfo.userKey)
                        ?: return Result.failure()
                val response = userRepository.saveUserDict(encrypt).firstOrNull()
                // A null response counts as failure.
                val result = response?.isSuccessful ?: false
                LogUtils.v(TAG, "backup result $result")
                if (result) {
                    // The time is recorded only after a successful upload, so a failed attempt can
                    // be tried again without waiting 24 hours.
                    lastBackupMillis = SystemClock.elapsedRealtime()
                    Result.success()
                } else {
                    Result.failure()
                }
            }
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        backup(applicationContext)
    }
}
