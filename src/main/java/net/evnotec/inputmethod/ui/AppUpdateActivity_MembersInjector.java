package net.evnotec.inputmethod.ui;

import net.evnotec.inputmethod.network.repository.DownloadRepository;

/**
 * Field injection of AppUpdateActivity: sets its repository.
 */
public final class AppUpdateActivity_MembersInjector {
  public static void injectRepository(AppUpdateActivity instance, DownloadRepository repository) {
    instance.repository = repository;
  }
}
