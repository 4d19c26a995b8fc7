/*
 * Supplies the String key from KeyModule.provide(). Both get() and the static provide() take this
 * path, and a null result throws.
 */
package net.evnotec.inputmethod.clipboard;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClipboardManageViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ClipboardManageViewModel_HiltModules.KeyModule.provide());
  }
}
