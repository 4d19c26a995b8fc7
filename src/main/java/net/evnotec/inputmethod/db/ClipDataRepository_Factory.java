/*
 * Dagger provider for ClipDataRepository. Each get() pulls a DAO from daoProvider and builds a new
 * repository. newInstance builds one directly from a DAO that is already in hand.
 */
package net.evnotec.inputmethod.db;

import javax.inject.Provider;

public final class ClipDataRepository_Factory implements Provider<ClipDataRepository> {
  private final Provider<ClipDataDao> daoProvider;

  public ClipDataRepository_Factory(Provider<ClipDataDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ClipDataRepository get() {
    return newInstance(daoProvider.get());
  }

  public static ClipDataRepository_Factory create(Provider<ClipDataDao> daoProvider) {
    return new ClipDataRepository_Factory(daoProvider);
  }

  public static ClipDataRepository newInstance(ClipDataDao dao) {
    return new ClipDataRepository(dao);
  }
}
