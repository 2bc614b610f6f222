/*
 * Declares the history store; LocalDataSource calls insertRecord with the entry's fields when
 * insertHistory throws a constraint exception.
 */
package app.local.dao

import com.zendavel.koimeeter.data.source.local.models.History

import kotlinx.coroutines.flow.Flow

interface HistoryDao {
	fun getAllHistory(): Flow<List<History>>

	fun updateHistoryDisplayName(koiCode: String, customizeName: String): Int

	fun insertHistory(history: History)

	fun insertRecord(session: String, time: String, partner: String, action: String, status: String)

	fun deleteHistory(history: History): Int
}
