/*
 * Schedules or cancels a periodic WordBackupWorker job, depending on the auto-backup setting, and
 * records in hasTask whether this instance queued it. onDestroy cancels the job only if the
 * preceding onCreate queued it.
 */
package net.evnotec.inputmethod.worker

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme

/**
 * 定时任务类
 */
class DataWorkManager(val context: EvnotecIme) {

    var hasTask = false

    fun onCreate() {
        if (GlobalVariables.autoBackupDict) {
            // With wifi-only backup the job waits for an unmetered network; otherwise any
            // connection will do.
            val networkType =
                if (GlobalVariables.backupWifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(networkType)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(true)
                .build()

            // Repeats every 3 hours, with a 15-minute flex window at the end of each period in
            // which the run may happen.
            val workRequest =
                PeriodicWorkRequestBuilder<WordBackupWorker>(3, TimeUnit.HOURS, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .build()
            // With KEEP, a job already queued under this name stays as it is. Calling onCreate
            // again does not reset its timing or apply changed network constraints.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    "WordBackupWork",
                    ExistingPeriodicWorkPolicy.KEEP,
                    workRequest
                )
            hasTask = true
        } else {
            // The manifest's start-up provider initialises WorkManager; where none ran, nothing
            // was ever queued, and getInstance throws.
            try {
                WorkManager.getInstance(context).cancelUniqueWork("WordBackupWork")
            } catch (e: IllegalStateException) {
            }
            hasTask = false
        }
    }

    fun onDestroy() {
        if (hasTask) {
            // Reached only after onCreate queued the job, when getInstance has already succeeded
            // once.
            WorkManager.getInstance(context).cancelUniqueWork("WordBackupWork")
            hasTask = false
        }
    }
}
