/*
 * Stores call-history rows in the history table, keyed by session. Inserts and deletes go through
 * entity adapters. Two shared prepared statements change rows in place: one renames every row of a
 * koiCode, the other rewrites the time, partner, action and status of one session. Each write runs
 * in its own transaction on the calling thread. getAllHistory returns a flow that queries the
 * whole table again, newest first, each time the history table changes.
 */
package app.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendavel.koimeeter.data.source.local.models.History;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * HistoryDao over the history table of KoiMeeterDatabase, keyed by session.
 */
public final class HistoryDaoImpl implements HistoryDao {
  /**
   * Shared by the adapters, the prepared statements and the flow.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<History> __insertionAdapterOfHistory;

  private final EntityDeletionOrUpdateAdapter<History> __deletionAdapterOfHistory;

  /**
   * Acquired and released around each call, so one compiled UPDATE is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateHistoryDisplayName;

  private final SharedSQLiteStatement __preparedStmtOfInsertRecord;

  public HistoryDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // ABORT: a session already stored throws SQLiteConstraintException, on which
    // LocalDataSource.saveHistory writes the record through insertRecord instead.
    this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `history` (`session`,`time`,`partner`,`partnerName`,`koiCode`,`deviceType`,`action`,`status`,`avatarGlobal`,`avatarCn`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final History entity) {
        // Binds in the order of the INSERT column list; all ten values are written as strings.
        statement.bindString(1, entity.getSession());
        statement.bindString(2, entity.getTime());
        statement.bindString(3, entity.getPartner());
        statement.bindString(4, entity.getPartnerName());
        statement.bindString(5, entity.getKoiCode());
        statement.bindString(6, entity.getDeviceType());
        statement.bindString(7, entity.getAction());
        statement.bindString(8, entity.getStatus());
        statement.bindString(9, entity.getAvatarGlobal());
        statement.bindString(10, entity.getAvatarCn());
      }
    };
    this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `history` WHERE `session` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final History entity) {
        // Only the session of the given History is used to find the row.
        statement.bindString(1, entity.getSession());
      }
    };
    this.__preparedStmtOfUpdateHistoryDisplayName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches by koiCode, so every stored call with that contact takes the new name, not just
        // one row.
        final String _query = "UPDATE history SET partnerName = ? WHERE koiCode = ?";
        return _query;
      }
    };
    // The existing row of the session takes the new time, partner, action and status.
    this.__preparedStmtOfInsertRecord = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Nothing else in the row changes. A session with no row is left as it is, and no error is
        // raised.
        final String _query = "UPDATE history SET time = ?, partner = ?, action = ?, status = ? WHERE session = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertHistory(final History history) {
    // Commits only when the insert returns. A duplicate session throws before
    // setTransactionSuccessful, and the transaction rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteHistory(final History history) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // 1 when the session was stored, 0 otherwise.
      _total += __deletionAdapterOfHistory.handle(history);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateHistoryDisplayName(final String koiCode, final String customizeName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHistoryDisplayName.acquire();
    int _argIndex = 1;
    // customizeName fills the first placeholder although it is the second parameter, because
    // partnerName = ? comes before koiCode = ? in the SQL.
    _stmt.bindString(_argIndex, customizeName);
    _argIndex = 2;
    _stmt.bindString(_argIndex, koiCode);
    try {
      __db.beginTransaction();
      try {
        // The number of renamed rows; for example, 3 when three calls with that koiCode are
        // stored.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in finally, so the shared statement goes back for reuse even when the update
      // throws.
      __preparedStmtOfUpdateHistoryDisplayName.release(_stmt);
    }
  }

  @Override
  public void insertRecord(final String session, final String time, final String partner,
      final String action, final String status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertRecord.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, time);
    _argIndex = 2;
    _stmt.bindString(_argIndex, partner);
    _argIndex = 3;
    _stmt.bindString(_argIndex, action);
    _argIndex = 4;
    _stmt.bindString(_argIndex, status);
    _argIndex = 5;
    // session goes last, into the WHERE clause, after the four SET values.
    _stmt.bindString(_argIndex, session);
    try {
      __db.beginTransaction();
      try {
        // The row count is dropped, so a caller cannot tell whether a row matched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertRecord.release(_stmt);
    }
  }

  /**
   * Newest first: time holds epoch milliseconds as text.
   */
  @Override
  public Flow<List<History>> getAllHistory() {
    // time is compared as text, so the order matches numeric order only while all values have the
    // same number of digits; as text, "950" sorts above "1200".
    final String _sql = "SELECT * FROM history ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the history table; each change reruns the query and emits the full list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"history"}, new Callable<List<History>>() {
      @Override
      @NonNull
      public List<History> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfPartnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerName");
          final int _cursorIndexOfKoiCode = CursorUtil.getColumnIndexOrThrow(_cursor, "koiCode");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAvatarGlobal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarGlobal");
          final int _cursorIndexOfAvatarCn = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarCn");
          final List<History> _result = new ArrayList<History>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final History _item;
            // Ten values come from the row; the eleventh constructor argument is always false for
            // rows read here.
            _item = new History(
                _cursor.getString(_cursorIndexOfSession),
                _cursor.getString(_cursorIndexOfTime),
                _cursor.getString(_cursorIndexOfPartner),
                _cursor.getString(_cursorIndexOfPartnerName),
                _cursor.getString(_cursorIndexOfKoiCode),
                _cursor.getString(_cursorIndexOfDeviceType),
                _cursor.getString(_cursorIndexOfAction),
                _cursor.getString(_cursorIndexOfStatus),
                _cursor.getString(_cursorIndexOfAvatarGlobal),
                _cursor.getString(_cursorIndexOfAvatarCn),
                false);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes on each run; the statement is kept for reruns and released in
          // finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column is a string.
    return Collections.emptyList();
  }
}
