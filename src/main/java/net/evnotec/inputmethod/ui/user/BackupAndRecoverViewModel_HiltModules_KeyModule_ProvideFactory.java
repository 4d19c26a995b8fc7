/*
 * Exposes the BackupAndRecoverViewModel key string as a Provider. The instance get and the static
 * provide both return the same checked, non-null value.
 */
package net.evnotec.inputmethod.ui.user;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BackupAndRecoverViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(BackupAndRecoverViewModel_HiltModules.KeyModule.provide());
  }
}
