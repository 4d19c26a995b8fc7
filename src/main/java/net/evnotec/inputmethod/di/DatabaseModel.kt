package net.evnotec.inputmethod.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import net.evnotec.inputmethod.db.ClipDataDao
import net.evnotec.inputmethod.db.CommonWordDao
import net.evnotec.inputmethod.db.ImeDatabase

@InstallIn(SingletonComponent::class)
@Module
class DatabaseModel {

    /**
     * This is unscoped. Every request calls createDatabase again, giving a separate Room instance
     * over the same file.
     */
    @Provides
    fun provideImeDatabase(@ApplicationContext context: Context): ImeDatabase {
        return ImeDatabase.createDatabase(context)
    }

    /**
     * Each DAO comes from whichever ImeDatabase instance this injection receives.
     */
    @Provides
    fun clipDataDao(database: ImeDatabase): ClipDataDao {
        return database.clipDataDao()
    }

    @Provides
    fun commonWordDao(database: ImeDatabase): CommonWordDao {
        return database.commonWordDao()
    }
}
