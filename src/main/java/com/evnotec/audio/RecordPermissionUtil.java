/*
 * Makes the system ask for microphone access. On API 23 and later it requests RECORD_AUDIO from an
 * Activity that lacks it; earlier, it records one second of AMR audio to an app-private file, then
 * stops, releases and deletes it, ignoring every failure.
 */
package com.evnotec.audio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;

/**
 * Android 6.0权限
 */

public class RecordPermissionUtil {

    /**
     * On older platforms this blocks the calling thread for about a second, the sleep between
     * start and stop.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void triggerRecordPermission(Context ctx) {
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.M) {
            // A Context that is not an Activity gets no request; the Activity receives the result
            // with request code 0.
            if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && ctx instanceof Activity) {
                ((Activity) ctx).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        } else {
            MediaRecorder recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            String path = ctx.getFilesDir().getAbsolutePath() + File.separator + "test_record";
            recorder.setOutputFile(path);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
                File file = new File(path);
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
            }
        }


    }
}
