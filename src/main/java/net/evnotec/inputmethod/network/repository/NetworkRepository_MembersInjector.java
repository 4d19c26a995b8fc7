/*
 * Assigns the context field of a NetworkRepository that the caller has already constructed.
 */
package net.evnotec.inputmethod.network.repository;

import android.content.Context;

public final class NetworkRepository_MembersInjector {
  public static void injectContext(NetworkRepository instance, Context context) {
    instance.context = context;
  }
}
