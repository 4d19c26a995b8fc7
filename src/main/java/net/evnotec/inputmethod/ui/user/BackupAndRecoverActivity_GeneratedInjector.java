package net.evnotec.inputmethod.ui.user;

/**
 * Implemented by the activity component so that BackupAndRecoverActivity can receive its injected fields.
 */
public interface BackupAndRecoverActivity_GeneratedInjector {
  void injectBackupAndRecoverActivity(BackupAndRecoverActivity backupAndRecoverActivity);
}
