/*
 * Finds speech recognition services on the device by querying the package manager for services
 * that handle the RecognitionService interface action. One method lists every enabled service
 * together with its display label. The other returns the package and class name of the first
 * enabled service in a given package.
 */
package net.evnotec.inputmethod.speech;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class RecognitionUtils {

    /**
     * Disabled services are skipped, and the list is empty when none match. Each entry holds the
     * package name, the service class name and the loaded label.
     */
    public static List<RecognitionApp> getSupportedRecognitionService(PackageManager packageManager) {
        List<RecognitionApp> recognitionApps = new ArrayList<>();
        Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES);
        for (ResolveInfo info : resolveInfos) {
            ServiceInfo serviceInfo = info.serviceInfo;
            if (serviceInfo.enabled) {
                RecognitionApp recognitionApp = new RecognitionApp(serviceInfo.packageName, serviceInfo.name,
                        serviceInfo.loadLabel(packageManager));
                recognitionApps.add(recognitionApp);
            }
        }
        return recognitionApps;
    }

    /**
     * Returns the first enabled match, or null when the package offers no enabled recognition
     * service; setRecognizeEngine treats null as a wrong engine choice.
     */
    public static Pair<String, String> getRecognitionApp(String packageName, PackageManager packageManager) {
        Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES);
        for (ResolveInfo info : resolveInfoList) {
            ServiceInfo serviceInfo = info.serviceInfo;
            if (TextUtils.equals(serviceInfo.packageName, packageName) && serviceInfo.enabled) {
                return new Pair<>(packageName, serviceInfo.name);
            }
        }
        return null;
    }
}
