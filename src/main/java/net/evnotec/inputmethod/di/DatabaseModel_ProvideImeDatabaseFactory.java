/*
 * Asks DatabaseModel to build the ImeDatabase from an Android Context and returns it, throwing
 * NullPointerException if the module yields null.
 */
package net.evnotec.inputmethod.di;

import android.content.Context;

import dagger.internal.Preconditions;

import net.evnotec.inputmethod.db.ImeDatabase;

public final class DatabaseModel_ProvideImeDatabaseFactory {
  public static ImeDatabase provideImeDatabase(DatabaseModel instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideImeDatabase(context));
  }
}
