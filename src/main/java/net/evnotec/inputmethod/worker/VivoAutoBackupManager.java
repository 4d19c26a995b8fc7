/*
 * Schedules a one-shot broadcast to VivoBackupReceiver with the backup action for the next day at
 * 02:00. The alarm wakes the device and may fire in idle mode. Repeated calls build an equal
 * PendingIntent with request code 0, so AlarmManager replaces the earlier alarm instead of adding
 * another.
 */
package net.evnotec.inputmethod.worker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

import net.evnotec.inputmethod.utils.DateUtils;
import net.evnotec.inputmethod.utils.LogUtils;

public class VivoAutoBackupManager {

  public static void setBackupAlarm(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, VivoBackupReceiver.class);
    intent.setAction("net.evnotec.inputmethod.BACKUP_ACTION");
    PendingIntent alarmIntent;
    // From Android S on, a mutability flag is required, and FLAG_IMMUTABLE is used; earlier
    // versions use FLAG_UPDATE_CURRENT, which refreshes an existing matching PendingIntent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      alarmIntent =
              PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    } else {
      alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    // Calendar is lenient by default, so an overflow rolls over: on Dec 31 of a non-leap year, day
    // 365 + 1 = 366 normalizes to Jan 1 of the next year.
    calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
    calendar.set(Calendar.HOUR_OF_DAY, 2);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    LogUtils.v("VivoAutoBackup",
            "set backup " + DateUtils.getTimeStringDefault(calendar.getTimeInMillis()));
    // 次日凌晨2点执行备份
    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
            alarmIntent);
  }
}
