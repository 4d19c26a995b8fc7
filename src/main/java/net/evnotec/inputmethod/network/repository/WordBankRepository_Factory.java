/*
 * Creates a new WordBankRepository for each get call, passing the API service taken from the
 * stored provider.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class WordBankRepository_Factory implements Provider<WordBankRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public WordBankRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public WordBankRepository get() {
    // No instance is cached: every call fetches the service from the provider and wraps it in a
    // fresh repository.
    return newInstance(serviceProvider.get());
  }

  public static WordBankRepository newInstance(EvnotecImeApi service) {
    return new WordBankRepository(service);
  }
}
