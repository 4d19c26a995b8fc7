/*
 * Passes the ImeDatabase to DatabaseModel.commonWordDao and returns the resulting CommonWordDao,
 * failing with NullPointerException if the module returns null.
 */
package net.evnotec.inputmethod.di;

import dagger.internal.Preconditions;

import net.evnotec.inputmethod.db.CommonWordDao;
import net.evnotec.inputmethod.db.ImeDatabase;

public final class DatabaseModel_CommonWordDaoFactory {
  public static CommonWordDao commonWordDao(DatabaseModel instance, ImeDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.commonWordDao(database));
  }
}
