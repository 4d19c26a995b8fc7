/*
 * Holds one recognition service's package, service class name and display label, filled through
 * setters by RecognitionUtils and read when a manager binds to the chosen engine's component.
 */
package com.evnotec.speechrecognizer;

/**
 * A recognition app. It should contain the necessary info to start it.
 */
public class RecognitionApp {
    private String packageName;

    private String serviceName;

    private CharSequence appName;

    public CharSequence getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setAppName(CharSequence appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
