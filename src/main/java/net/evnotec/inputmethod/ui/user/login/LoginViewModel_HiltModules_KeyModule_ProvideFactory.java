/*
 * Supplies the LoginViewModel key string as a Provider. Both get and the static provide return it
 * after a non-null check.
 */
package net.evnotec.inputmethod.ui.user.login;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LoginViewModel_HiltModules.KeyModule.provide());
  }
}
