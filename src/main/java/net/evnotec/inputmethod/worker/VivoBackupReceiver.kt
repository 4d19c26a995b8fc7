/*
 * Reacts to the backup alarm broadcast by running the word backup on an IO coroutine and then
 * scheduling the next alarm.
 */
package net.evnotec.inputmethod.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 定时备份闹钟（VivoAutoBackupManager.setBackupAlarm）到点后执行词库备份，并设定次日的闹钟
 */
class VivoBackupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "net.evnotec.inputmethod.BACKUP_ACTION") return
        // goAsync keeps the broadcast open after onReceive returns; finish is called in the
        // finally block once the alarm is re-armed, even if the backup throws.
        val pending = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            try {
                WordBackupWorker.backup(appContext)
            } finally {
                VivoAutoBackupManager.setBackupAlarm(appContext)
                pending.finish()
            }
        }
    }
}
