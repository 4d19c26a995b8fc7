package net.evnotec.inputmethod.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import net.evnotec.inputmethod.db.ClipDataDao
import net.evnotec.inputmethod.db.CommonWordDao
import net.evnotec.inputmethod.db.ImeDatabase

@InstallIn(SingletonComponent::class)
@Module
class DatabaseModel {

    /**
     * This is scoped to the singleton component. createDatabase runs once, and every request
     * shares one Room instance over the file.
     */
    @Singleton
    @Provides
    fun provideImeDatabase(@ApplicationContext context: Context): ImeDatabase {
        return ImeDatabase.createDatabase(context)
    }

    /**
     * Each DAO comes from the one shared ImeDatabase instance.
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
