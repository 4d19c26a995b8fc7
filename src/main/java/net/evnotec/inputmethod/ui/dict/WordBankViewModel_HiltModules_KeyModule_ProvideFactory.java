/*
 * Serves the WordBankViewModel key string both through Provider.get and through a static provide,
 * and each path passes it through the same non-null check.
 */
package net.evnotec.inputmethod.ui.dict;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WordBankViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(WordBankViewModel_HiltModules.KeyModule.provide());
  }
}
