package net.evnotec.inputmethod.ui;

/**
 * Implemented by the activity component so that AppUpdateActivity can receive its injected fields.
 */
public interface AppUpdateActivity_GeneratedInjector {
  void injectAppUpdateActivity(AppUpdateActivity appUpdateActivity);
}
