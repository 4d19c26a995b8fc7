/*
 * Produces a new UserRepository per get, wired to the API service that the injected provider
 * returns.
 */
package net.evnotec.inputmethod.network.repository;

import javax.inject.Provider;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class UserRepository_Factory implements Provider<UserRepository> {
  private final Provider<EvnotecImeApi> serviceProvider;

  public UserRepository_Factory(Provider<EvnotecImeApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public UserRepository get() {
    // Because the provider is asked on each call, two gets can yield repositories sharing or
    // differing in service instance, as the provider decides.
    return newInstance(serviceProvider.get());
  }

  public static UserRepository newInstance(EvnotecImeApi service) {
    return new UserRepository(service);
  }
}
