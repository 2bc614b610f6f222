/*
 * Writes a version-1 database file by hand, with one contact and one history row, then opens it
 * through KoiMeeterDatabase and checks that both rows are still there and that the contact's
 * customizeName reads as empty. Robolectric supplies the context with a plain Application.
 * runBlocking lets the test read the first emission of each DAO flow.
 */
package com.zendavel.koimeeter.data.source.local

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KoiMeeterDatabaseTest {

    @Test
    fun aVersionOneDatabaseKeepsItsRowsAndGainsCustomizeName() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The version-1 schema: version 2 without contacts.customizeName
        context.openOrCreateDatabase("KoiMeeter_123456789.db", 0, null).use { db ->
            db.execSQL("CREATE TABLE `history` (`session` TEXT NOT NULL, `time` TEXT NOT NULL, `partner` TEXT NOT NULL, `partnerName` TEXT NOT NULL, `koiCode` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `action` TEXT NOT NULL, `status` TEXT NOT NULL, `avatarGlobal` TEXT NOT NULL, `avatarCn` TEXT NOT NULL, PRIMARY KEY(`session`))")
            db.execSQL("CREATE TABLE `contacts` (`koiCode` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `displayName` TEXT NOT NULL, `nickName` TEXT NOT NULL, `avatarGlobal` TEXT NOT NULL, `avatarCn` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `model_name` TEXT NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`koiCode`))")
            // This schema has no customizeName column, so whatever the upgrade gives existing rows
            // is what the assertion below sees; the test expects an empty string.
            db.execSQL("INSERT INTO contacts VALUES ('987654321', 'dev-1', 'QNE', 'Bob', '', '', '', '', '', '', '')")
            db.execSQL("INSERT INTO history VALUES ('s-1', '1700000000000', 'dev-1', 'Bob', '987654321', 'QNE', 'makeCall', 'answered', '', '')")
            // Setting the user version to 1 marks the file as the old schema, so opening it
            // through KoiMeeterDatabase has to upgrade it rather than take it as current.
            db.version = 1
        }

        KoiMeeterDatabase.resetDatabase(context)
        val database = KoiMeeterDatabase.getDatabase(context, "123456789")

        // first() takes one emission of the flow, and single() fails unless exactly one contact
        // row came through the upgrade.
        val contact = database.contactsDao.getAllContacts().first().single()
        assertEquals(listOf("987654321", "Bob", ""), listOf(contact.koiCode, contact.displayName, contact.customizeName))
        assertEquals("s-1", database.historyDao.getAllHistory().first().single().session)
        database.close()
    }
}
