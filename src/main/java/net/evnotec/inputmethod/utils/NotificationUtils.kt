/*
 * Builds the ongoing notification for a foreground service, first creating its one low-importance
 * channel when the platform check passes and the channel does not exist yet.
 */
package net.evnotec.inputmethod.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

object NotificationUtils {
    private const val CHANNEL_ID = "evnotec_inputmethod"

    /** 前台服务用的常驻通知（低重要性，不发声） */
    @JvmStatic
    fun createNotification(
        context: Context,
        title: CharSequence?,
        content: CharSequence?,
        ticker: CharSequence?,
        contentIntent: PendingIntent?
    ): Notification {
        if (BuildVersionUtils.isAtLeastO()) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A channel that already exists is left as it is, so it keeps the settings it already
            // has.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "输入法", NotificationManager.IMPORTANCE_LOW)
                )
            }
        }
        // An applicationInfo icon of 0 means the app has none, so a framework drawable is used and
        // setSmallIcon never receives 0.
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_btn_speak_now
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(content)
            .setTicker(ticker)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .build()
    }
}
