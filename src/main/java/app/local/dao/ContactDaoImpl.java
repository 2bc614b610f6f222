/*
 * Reads and writes contact rows of the contacts table, keyed by koiCode. The constructor builds
 * one insert, one delete and one update adapter over the shared database. Each write method runs
 * its statement in its own transaction on the calling thread, so a thrown conflict rolls the write
 * back. The three list queries return flows built by __contactsFlow, which rerun whenever the
 * contacts table changes. getCustomizeName and isExistsInContacts query once and return at once.
 * Insert and update both bind through __bindContacts, so the column lists in their SQL must keep
 * the same order.
 */
package app.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendavel.koimeeter.data.source.local.models.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * ContactsDao over the contacts table of KoiMeeterDatabase, keyed by koiCode.
 */
public final class ContactDaoImpl implements ContactsDao {
  /**
   * Shared by every adapter, query, transaction and flow of this class.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert.
   */
  private final EntityInsertionAdapter<Contacts> __insertionAdapterOfContacts;

  private final EntityDeletionOrUpdateAdapter<Contacts> __deletionAdapterOfContacts;

  /**
   * Its WHERE placeholder is parameter 13, after the twelve SET values.
   */
  private final EntityDeletionOrUpdateAdapter<Contacts> __updateAdapterOfContacts;

  public ContactDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // ABORT: inserting a koiCode that is already stored throws, which callers report as
    // "already exists".
    this.__insertionAdapterOfContacts = new EntityInsertionAdapter<Contacts>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `contacts` (`koiCode`,`deviceId`,`deviceType`,`displayName`,`nickName`,`avatarGlobal`,`avatarCn`,`created_at`,`updated_at`,`model_name`,`token`,`customizeName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Contacts entity) {
        __bindContacts(statement, entity);
      }
    };
    // Binds only the key, so only the koiCode of the given contact decides which row goes; its
    // other fields are not read.
    this.__deletionAdapterOfContacts = new EntityDeletionOrUpdateAdapter<Contacts>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `contacts` WHERE `koiCode` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Contacts entity) {
        statement.bindString(1, entity.getKoiCode());
      }
    };
    // Every column is rewritten from the given contact, koiCode included. Because koiCode is bound
    // at both 1 and 13, the key never changes. A contact whose koiCode is not stored changes
    // nothing.
    this.__updateAdapterOfContacts = new EntityDeletionOrUpdateAdapter<Contacts>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `contacts` SET `koiCode` = ?,`deviceId` = ?,`deviceType` = ?,`displayName` = ?,`nickName` = ?,`avatarGlobal` = ?,`avatarCn` = ?,`created_at` = ?,`updated_at` = ?,`model_name` = ?,`token` = ?,`customizeName` = ? WHERE `koiCode` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Contacts entity) {
        __bindContacts(statement, entity);
        // Fills the WHERE koiCode = ? after __bindContacts has filled parameters 1 to 12.
        statement.bindString(13, entity.getKoiCode());
      }
    };
  }

  @Override
  public long insertContacts(final Contacts contacts) {
    // Commits only if the insert returns. An ABORT conflict throws before
    // setTransactionSuccessful, so endTransaction rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The SQLite rowid of the new row, not the koiCode.
      final long _result = __insertionAdapterOfContacts.insertAndReturnId(contacts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteContacts(final Contacts contacts) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle gives the rows the DELETE removed: 1 for a stored koiCode, 0 otherwise.
      _total += __deletionAdapterOfContacts.handle(contacts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateContacts(final Contacts contacts) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Rows changed: 1 when the koiCode is stored, 0 when it is not, so a caller can tell an
      // update from a miss.
      _total += __updateAdapterOfContacts.handle(contacts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<Contacts>> getAllContacts() {
    final String _sql = "SELECT * FROM contacts";
    // A pooled statement with room for zero arguments; __contactsFlow keeps it for every rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __contactsFlow(_statement);
  }

  @Override
  public Flow<List<Contacts>> getContactsByDeviceId(final String deviceId) {
    final String _sql = "SELECT * FROM contacts WHERE deviceId = ?";
    // An empty list is emitted when no contact has this deviceId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, deviceId);
    return __contactsFlow(_statement);
  }

  @Override
  public Flow<List<Contacts>> getContactsByKoiCode(final String koiCode) {
    final String _sql = "SELECT * FROM contacts WHERE koiCode = ?";
    // koiCode is the key, so each emission holds zero or one contact.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, koiCode);
    return __contactsFlow(_statement);
  }

  /**
   * Null when no contact has that koiCode; LocalDataSource turns that into "".
   */
  @Override
  public String getCustomizeName(final String koiCode) {
    final String _sql = "SELECT customizeName FROM contacts WHERE koiCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, koiCode);
    __db.assertNotSuspendingTransaction();
    // A one-shot read on the calling thread, unlike the flows above, with no cursor copy and no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        // A stored NULL in customizeName also gives null, the same as a missing row.
        _result = _cursor.isNull(0) ? null : _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both are released here because nothing reuses this statement after the call.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isExistsInContacts(final String koiCode) {
    // EXISTS yields exactly one row holding 0 or 1; for a stored koiCode it holds 1, which becomes
    // true.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM contacts WHERE koiCode = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, koiCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A fallback only: the EXISTS query returns a row every time.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds the twelve columns in the order of the INSERT and UPDATE column lists.
   */
  private static void __bindContacts(@NonNull final SupportSQLiteStatement statement,
      @NonNull final Contacts entity) {
    statement.bindString(1, entity.getKoiCode());
    statement.bindString(2, entity.getDeviceId());
    statement.bindString(3, entity.getDeviceType());
    statement.bindString(4, entity.getDisplayName());
    statement.bindString(5, entity.getNickName());
    statement.bindString(6, entity.getAvatarGlobal());
    statement.bindString(7, entity.getAvatarCn());
    statement.bindString(8, entity.getCreatedAt());
    statement.bindString(9, entity.getUpdatedAt());
    statement.bindString(10, entity.getModelName());
    statement.bindString(11, entity.getToken());
    statement.bindString(12, entity.getCustomizeName());
  }

  /**
   * Emits the rows of the query now and again each time the contacts table changes; the
   * statement is released when the flow is garbage collected.
   */
  private Flow<List<Contacts>> __contactsFlow(final RoomSQLiteQuery _statement) {
    // false runs the query outside a transaction. Only the contacts table is watched, so writes to
    // other tables never rerun it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"contacts"}, new Callable<List<Contacts>>() {
      @Override
      @NonNull
      public List<Contacts> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name, so the column order of SELECT * does not matter, but a
          // missing column throws.
          final int _cursorIndexOfKoiCode = CursorUtil.getColumnIndexOrThrow(_cursor, "koiCode");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
          final int _cursorIndexOfAvatarGlobal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarGlobal");
          final int _cursorIndexOfAvatarCn = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarCn");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfCustomizeName = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeName");
          // Sized to the row count so the list does not grow while it fills.
          final List<Contacts> _result = new ArrayList<Contacts>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Contacts _item;
            _item = new Contacts(
                _cursor.getString(_cursorIndexOfKoiCode),
                _cursor.getString(_cursorIndexOfDeviceId),
                _cursor.getString(_cursorIndexOfDeviceType),
                _cursor.getString(_cursorIndexOfDisplayName),
                _cursor.getString(_cursorIndexOfNickName),
                _cursor.getString(_cursorIndexOfAvatarGlobal),
                _cursor.getString(_cursorIndexOfAvatarCn),
                _cursor.getString(_cursorIndexOfCreatedAt),
                _cursor.getString(_cursorIndexOfUpdatedAt),
                _cursor.getString(_cursorIndexOfModelName),
                _cursor.getString(_cursorIndexOfToken),
                _cursor.getString(_cursorIndexOfCustomizeName));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor closes on each run; the statement stays open for later reruns.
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
    // No type converters are needed, because every column is bound and read as a string.
    return Collections.emptyList();
  }
}
