/*
 * Wraps both DAOs in one shared object. Each one-shot operation runs its blocking DAO call inside
 * a flow moved to the IO dispatcher, and most of them turn a count above zero into a Boolean. List
 * queries pass straight through as the DAOs' own Flows. The instance comes from getOrCreate, which
 * ignores its arguments once an instance exists, until clearInstance resets it.
 */
package app.local.dao

import android.database.sqlite.SQLiteConstraintException

import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class LocalDataSource private constructor(
	private val historyDao: HistoryDao,
	private val contactsDao: ContactsDao
) {
	fun addContacts(contacts: Contacts): Flow<Boolean> = flow {
		// A result above zero emits true; zero or a negative value emits false.
		emit(contactsDao.insertContacts(contacts) > 0)
	}.flowOn(Dispatchers.IO)

	fun deleteContacts(contacts: Contacts): Flow<Boolean> =flow {
		emit(contactsDao.deleteContacts(contacts) >0)
	}.flowOn(Dispatchers.IO)

	fun deleteHistory(history: History): Flow<Boolean> = flow {
		emit(historyDao.deleteHistory(history)>0)
	}.flowOn(Dispatchers.IO)

	fun getAllContacts(): Flow<List<Contacts>> {
		return contactsDao.getAllContacts()
	}

	fun getAllHistory():  Flow<List<History>> {
		return historyDao.getAllHistory()
	}

	fun isExistsInContacts(koiCode: String): Flow<Boolean> = flow {
		emit(contactsDao.isExistsInContacts(koiCode))
	}.flowOn(Dispatchers.IO)

	fun getContactsByDeviceId(deviceId: String): Flow<List<Contacts>> {
		return contactsDao.getContactsByDeviceId(deviceId)
	}

	fun getContactsByKoiCode(koiCode: String): Flow<List<Contacts>> {
		return contactsDao.getContactsByKoiCode(koiCode)
	}

	// Emits an empty string when no customized name is stored
	fun queryContactsCustomizeName(koiCode: String): Flow<String>
	= flow{
		// When a name exists, getCustomizeName runs twice: once for the null test and again for
		// the emitted value.
		if(contactsDao.getCustomizeName(koiCode) ==null){
			emit("")
		}else{
			emit(contactsDao.getCustomizeName(koiCode))
		}
	}.flowOn(Dispatchers.IO)

	// On a constraint conflict the existing record is updated instead
	fun saveHistory(history: History): Flow<Int> = flow {
		// Both branches emit 0, so collectors learn only that the save finished, not which path
		// ran.
		try {
			historyDao.insertHistory(history)
			emit(0)
		} catch (e: SQLiteConstraintException) {
			historyDao.insertRecord(history.session, history.time, history.partner, history.action, history.status)
			emit(0)
		}
	}.flowOn(Dispatchers.IO)

	fun updateContacts(contacts:Contacts): Flow<Boolean> = flow{
		emit(contactsDao.updateContacts(contacts)>0)
	}.flowOn(Dispatchers.IO)

	fun updateHistoryDisplayName(koiCode: String, name: String): Flow<Boolean> = flow{
		emit(historyDao.updateHistoryDisplayName(koiCode,name)>0)
	}.flowOn(Dispatchers.IO)

	companion object {
		@Volatile
		private var instance: LocalDataSource? = null


		// The next getOrCreate then builds a new instance from the DAOs it is given.
		fun clearInstance(){
			instance = null
		}
		// The first check skips the lock once an instance exists; the second check inside the lock
		// stops two racing threads from each creating one.
		fun getOrCreate(historyDao: HistoryDao, contactsDao: ContactsDao): LocalDataSource {
			if (instance == null) {
				synchronized(this) {
					if (instance == null) {
						instance = LocalDataSource(historyDao, contactsDao)
					}
				}
			}
			return instance!!
		}
	}

}
