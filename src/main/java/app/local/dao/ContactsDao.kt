/*
 * Declares the contact store: whole-table and filtered lookups return Flows of lists, while
 * insert, update and delete return numbers that LocalDataSource treats as success when above zero.
 */
package app.local.dao

import com.zendavel.koimeeter.data.source.local.models.Contacts

import kotlinx.coroutines.flow.Flow

interface ContactsDao {
	fun getAllContacts(): Flow<List<Contacts>>

	fun getContactsByDeviceId(deviceId: String): Flow<List<Contacts>>

	fun insertContacts(contacts: Contacts): Long

	fun getCustomizeName(koiCode: String): String

	fun updateContacts(contacts: Contacts): Int

	fun deleteContacts(contacts: Contacts): Int

	fun getContactsByKoiCode(koiCode: String): Flow<List<Contacts>>

	fun isExistsInContacts(koiCode: String): Boolean
}
