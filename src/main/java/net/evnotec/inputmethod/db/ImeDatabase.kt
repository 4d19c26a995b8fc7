/*
 * Room database holding the clipboard and common_word tables at schema version 2. createDatabase
 * opens the named file and registers the one migration. That migration upgrades a version-1 file
 * by adding common_word and leaves clipboard data untouched.
 */
package net.evnotec.inputmethod.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [ClipData::class, CommonWord::class], version = 2, exportSchema = true)
abstract class ImeDatabase : RoomDatabase() {

    abstract fun clipDataDao(): ClipDataDao

    abstract fun commonWordDao(): CommonWordDao

    companion object {
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column types and NOT NULL flags must match what Room derives from
                // CommonWord, or the schema check after migration fails.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `common_word` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orders` INTEGER NOT NULL, `content` TEXT NOT NULL)"
                )
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_common_word_content` ON `common_word` (`content`)")
            }
        }

        fun createDatabase(context: Context): ImeDatabase {
            return Room.databaseBuilder(context, ImeDatabase::class.java, "evnotec_ime.db")
                .addMigrations(MIGRATION_1_2).build()
        }
    }
}
