/*
 * Runs one word backup through WordBackupWorker.backup after logging, and returns that backup's
 * Result as the work's outcome.
 */
package net.evnotec.inputmethod.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import net.evnotec.inputmethod.utils.LogUtils

class TenAMOneTimeWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        LogUtils.v("TenAMOneTimeTaskManager","doWork：测试一次性定时任务")
        return WordBackupWorker.backup(applicationContext)
    }
}
