/*
 * Supplies a new AsrRepository on each get, built around the API service that the injected
 * provider returns at that moment.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class AsrRepository_Factory implements Provider<AsrRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public AsrRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AsrRepository get() {
    // The provider is asked on every call and nothing is cached here, so each repository receives
    // whatever service instance the provider hands out then.
    return newInstance(serviceProvider.get());
  }

  public static AsrRepository newInstance(EvnotecImeApi service) {
    return new AsrRepository(service);
  }
}
