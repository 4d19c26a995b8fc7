/*
 * Provides the UserViewModel key string as a Provider. get delegates to the static provide, which
 * checks that the value is not null.
 */
package net.evnotec.inputmethod.ui.user;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(UserViewModel_HiltModules.KeyModule.provide());
  }
}
