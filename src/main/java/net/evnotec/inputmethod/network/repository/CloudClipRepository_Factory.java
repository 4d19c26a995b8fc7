/*
 * Hands out a new CloudClipRepository for each get, built with the API service that the wrapped
 * provider supplies.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class CloudClipRepository_Factory implements Provider<CloudClipRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public CloudClipRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public CloudClipRepository get() {
    // The service provider is queried on every call, so repositories created at different times
    // may hold different service instances if the provider changes them.
    return newInstance(serviceProvider.get());
  }

  public static CloudClipRepository newInstance(EvnotecImeApi service) {
    return new CloudClipRepository(service);
  }
}
