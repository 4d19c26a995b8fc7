/*
 * Returns a new DownloadRepository for every get, constructed from the API service that the held
 * provider yields.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class DownloadRepository_Factory implements Provider<DownloadRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public DownloadRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public DownloadRepository get() {
    // Each call consults the service provider anew, so this factory itself never shares one
    // repository between callers.
    return newInstance(serviceProvider.get());
  }

  public static DownloadRepository newInstance(EvnotecImeApi service) {
    return new DownloadRepository(service);
  }
}
