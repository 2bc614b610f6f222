/*
 * Keeps one Room database per process for the history and contacts tables, stored in a file whose
 * name includes the koiCode passed on first open. getDatabase builds it lazily under a lock and
 * keeps it cached. resetDatabase closes and clears the cached instance so the next getDatabase
 * call opens a new one. Schema version 2 relies on MIGRATION_1_2 to upgrade older version 1 files.
 */
package com.zendavel.koimeeter.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History
import app.local.dao.ContactsDao
import app.local.dao.HistoryDao

@Database(
    entities = [History::class, Contacts::class],
    exportSchema = false,
    version = 2
)
abstract class KoiMeeterDatabase : RoomDatabase() {
    abstract val historyDao: HistoryDao
    abstract val contactsDao: ContactsDao

    companion object {
        @Volatile
        private var INSTANCE: KoiMeeterDatabase? = null
        private var currentKoiCode: String = ""

        /**
         * Once an instance exists, later calls get it back even if they pass a different koiCode.
         * To switch files, call resetDatabase first.
         */
        fun getDatabase(cxt: Context, koiCode: String): KoiMeeterDatabase {
            return synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                        cxt.applicationContext,
                        KoiMeeterDatabase::class.java,
                        "KoiMeeter_$koiCode.db"
                    ).addMigrations(MIGRATION_1_2).build()
                    // Records which file is open so that resetDatabase can rebuild the same file
                    // name.
                    currentKoiCode = koiCode
                }
                INSTANCE!!
            }
        }

        fun resetDatabase(cxt: Context) {
            Room.databaseBuilder(
                cxt.applicationContext,
                KoiMeeterDatabase::class.java,
                "KoiMeeter_$currentKoiCode.db"
            ).build().close()
            INSTANCE?.close()
            // Clearing the field makes the next getDatabase build a new instance.
            INSTANCE = null
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get an empty string, which satisfies NOT NULL and matches the
                // non-null Kotlin field and its entity default.
                database.execSQL("ALTER TABLE 'contacts' ADD COLUMN 'customizeName' TEXT NOT NULL DEFAULT '';")
            }
        }
    }
}
