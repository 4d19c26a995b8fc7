package net.evnotec.inputmethod.di;

import dagger.internal.Preconditions;

import net.evnotec.inputmethod.network.EvnotecImeApi;

public final class NetworkModels_ProvideEvnotecImeApiFactory {
  /**
   * Fails fast with a NullPointerException if provideEvnotecImeApi returns null.
   */
  public static EvnotecImeApi provideEvnotecImeApi(NetworkModels instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEvnotecImeApi());
  }
}
