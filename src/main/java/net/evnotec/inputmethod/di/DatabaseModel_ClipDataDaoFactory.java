/*
 * Returns the ClipDataDao built by DatabaseModel.clipDataDao from the given database, and throws
 * NullPointerException if that method returns null.
 */
package net.evnotec.inputmethod.di;

import dagger.internal.Preconditions;

import net.evnotec.inputmethod.db.ClipDataDao;
import net.evnotec.inputmethod.db.ImeDatabase;

public final class DatabaseModel_ClipDataDaoFactory {
  public static ClipDataDao clipDataDao(DatabaseModel instance, ImeDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.clipDataDao(database));
  }
}
