/*
 * Imports user word lists into the decoding engine from a scheduled job. onStartJob runs a
 * MyJobTask at once if the SmartDecodeService binder is present; otherwise it queues the job's
 * parameters and binds, and onServiceConnected then starts a task for each queued job. Each task
 * reads every file in HttpRequestdicts.ROOTPATH whose name contains ".txt" and adds its
 * comma-separated words through the binder. It then posts a notification with the count and
 * deletes the file. When all files are done, the task reports the job finished.
 */
package com.evnotec.inputmethod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.netease.httpmodule.http.impl.HttpRequestdicts;
import com.evnotec.inputmethod.process.SmartDecodeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobDictsService extends JobService {

    /**
     * Only the connection callbacks set this. importDictFile calls through it, so tasks must not
     * start while it is null.
     */
    private SmartDecodeService.SmartDecodeServiceBinder decodeBinder;

    /**
     * Holds jobs that started before the binder arrived; the list is cleared once each of them has
     * its task.
     */
    private final List<JobParameters> pendingJobs = new ArrayList<>();

    private ServiceConnection decodeConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            decodeBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            decodeBinder = (SmartDecodeService.SmartDecodeServiceBinder) iBinder;
            // The import needs decodeBinder, so jobs that started before it was set run now.
            for (JobParameters params : pendingJobs) {
                new MyJobTask(params).execute();
            }
            pendingJobs.clear();
        }
    };

    class MyJobTask extends AsyncTask<Void, Integer, Integer> {

        JobParameters jobParameters;

        public MyJobTask(JobParameters jobParameters) {
            this.jobParameters = jobParameters;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            scanDictFiles();

            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // false means the job is not rescheduled after the import, even if reading some files
            // failed.
            jobFinished(jobParameters, false);
        }
    }

    private void scanDictFiles() {
        String rootPath = HttpRequestdicts.ROOTPATH;
        File file = new File(rootPath);

        // A missing directory ends the scan with nothing imported, and onPostExecute still reports
        // the job finished.
        if (!file.exists())
            return;
        File[] files = file.listFiles();
        int index = 0;
        for (File f : files) {
            // index counts every listed entry, not only .txt files, and becomes the notification
            // id. If listFiles returns a.png then b.txt, b.txt is posted with id 2.
            index++;
            if (f.getName().contains(".txt")) {
                importDictFile(f, index);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        // bindService returns before onServiceConnected sets decodeBinder, so until it is set
        // MyJobTask is started there.
        if (decodeBinder != null) {
            new MyJobTask(params).execute();
        } else {
            pendingJobs.add(params);
            bindDecodeService();
        }

        // true tells the system the work continues after this method returns; MyJobTask ends it
        // with jobFinished.
        return true;
    }

    public void sendNotification2SDK(String channelId, String channelName,
                                     int notifyId) {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up, a channel with id "100" is created and used. On 24 and 25 the compat
        // builder is used, and below 24 nothing is posted. The title is channelName, which
        // importDictFile fills with the count message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("100",
                    "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(
                    getApplicationContext(), "100")
                    .setContentTitle(channelName)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.dict_down).setAutoCancel(true)
                    .build();

            manager.notify(notifyId, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext());
            builder.setSmallIcon(R.mipmap.dict_down);
            builder.setContentTitle(channelName);
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            manager.notify(notifyId, notification);
        }

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped by the system is not rescheduled.
        return false;
    }

    private void bindDecodeService() {
        Intent serviceIntent = new Intent(this, SmartDecodeService.class);
        // BIND_AUTO_CREATE starts SmartDecodeService if it is not running; the binder arrives
        // later in onServiceConnected.
        bindService(serviceIntent, decodeConnection, Context.BIND_AUTO_CREATE);
    }

    private void importDictFile(File dictFile, int index) {
        String name = dictFile.getName().replace(".txt", "");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(dictFile));
            StringBuffer content = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and joined with no separator, so a line break alone does not
                // split words. The lines "你好," and "世界" read as "你好,世界" and give two items.
                content.append(line.trim());
            }

            String[] dictItems = content.toString().split(",");
            for (int i = 0; i < dictItems.length; i++) {
                // Java's split keeps empty items between two commas but drops trailing ones, so
                // "a,,b," gives three items, and each of them is added.
                decodeBinder.getSmartDecode().addUserWordToEngine(dictItems[i].toCharArray(), 1);
            }
            if (dictItems.length > 0) {
                // The title is "本次添加词语" plus the count, "-" and the file name. A distinct index
                // per file gives each file its own notification instead of replacing the last one.
                sendNotification2SDK(name, "本次添加词语" + dictItems.length + "-" + name, index);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The file is deleted in finally, so it is removed even when reading fails and a later
            // job does not import it again.
            if (dictFile.exists()) {
                dictFile.delete();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
