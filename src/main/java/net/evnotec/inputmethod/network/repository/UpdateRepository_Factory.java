/*
 * Builds an UpdateRepository on each get from the API service that the supplied provider returns.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class UpdateRepository_Factory implements Provider<UpdateRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public UpdateRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public UpdateRepository get() {
    // The provider is read on every call, so the factory holds no repository or service of its own
    // between calls.
    return newInstance(serviceProvider.get());
  }

  public static UpdateRepository newInstance(EvnotecImeApi service) {
    return new UpdateRepository(service);
  }
}
