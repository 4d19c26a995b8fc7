package com.evnotec.speechrecognizer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecognitionUtils {

    /**
     * Given the package name of a recognition service, get it's intent service
     * name and its information.
     * 
     * @param pkgName recognition app's package name
     * @return the recognition app or null if the pkgName is not an enabled
     *         recognition app
     */
    public static RecognitionApp getRecognitionApp(String pkgName, PackageManager pkgManager) {
        // Returns the first enabled RecognitionService whose package equals pkgName. Disabled
        // services are skipped, so a package whose only service is disabled yields null.
        Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
        List<ResolveInfo> list = pkgManager.queryIntentServices(intent,
                PackageManager.GET_SERVICES);
        for (ResolveInfo resolveInfo : list) {
            ServiceInfo info = resolveInfo.serviceInfo;
            if (TextUtils.equals(info.packageName, pkgName) && info.enabled) {
                RecognitionApp app = new RecognitionApp();
                app.setServiceName(info.name);
                app.setPackageName(pkgName);
                app.setAppName(info.loadLabel(pkgManager));
                return app;
            }
        }
        return null;
    }

    /**
     * Get a list of supported recognition services.
     */
    public static List<RecognitionApp> getSupportedRecognitionService(PackageManager pkgManager) {
        // Unlike getRecognitionApp, a package with several enabled recognition services appears
        // once per service. Disabled ones are left out, and nothing installed gives an empty list,
        // not null.
        Intent recognitionIntent = new Intent(RecognitionService.SERVICE_INTERFACE);
        List<RecognitionApp> supportedApps = new ArrayList<RecognitionApp>();
        for (ResolveInfo info : pkgManager.queryIntentServices(recognitionIntent,
                PackageManager.GET_SERVICES)) {
            ServiceInfo serviceInfo = info.serviceInfo;
            if (!serviceInfo.enabled) {
                continue;
            }
            RecognitionApp app = new RecognitionApp();
            app.setPackageName(serviceInfo.packageName);
            app.setServiceName(serviceInfo.name);
            app.setAppName(serviceInfo.loadLabel(pkgManager));
            supportedApps.add(app);
        }
        return supportedApps;
    }
}
