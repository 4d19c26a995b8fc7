/*
 * Creates a fresh CrossDeviceCopyRepository each time get is called, passing in the API service
 * obtained from the stored provider.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class CrossDeviceCopyRepository_Factory implements Provider<CrossDeviceCopyRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public CrossDeviceCopyRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public CrossDeviceCopyRepository get() {
    // Nothing is cached: each call asks the provider for the service again and builds a new
    // repository around it through newInstance.
    return newInstance(serviceProvider.get());
  }

  public static CrossDeviceCopyRepository newInstance(EvnotecImeApi service) {
    return new CrossDeviceCopyRepository(service);
  }
}
