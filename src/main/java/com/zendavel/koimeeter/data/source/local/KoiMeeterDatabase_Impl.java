/*
 * Room database implementation with two tables, history and contacts, each keyed by one TEXT
 * column. Its two DAOs are created lazily on first request and share this database instance. The
 * open helper built in createOpenHelper uses a delegate at schema version 2 to create, drop,
 * validate and open the tables. Room compares the identity hash that createAllTables stores in
 * room_master_table with the hashes passed to RoomOpenHelper. The table names appear in the CREATE
 * and DROP statements, in clearAllTables and in the invalidation tracker, and all of these must
 * agree.
 */
package com.zendavel.koimeeter.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.local.dao.ContactDaoImpl;
import app.local.dao.ContactsDao;
import app.local.dao.HistoryDao;
import app.local.dao.HistoryDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KoiMeeterDatabase_Impl extends KoiMeeterDatabase {
  /**
   * volatile makes a DAO assigned inside the lock visible to readers on the unlocked fast path.
   */
  private volatile HistoryDao historyDao;

  private volatile ContactsDao contactsDao;

  @Override
  public ContactsDao getContactsDao() {
    // Once the DAO exists it is returned without locking. The second null check inside
    // synchronized stops two threads that both saw null from each building a DAO.
    if (contactsDao != null) {
      return contactsDao;
    } else {
      synchronized(this) {
        if(contactsDao == null) {
          contactsDao = new ContactDaoImpl(this);
        }
        return contactsDao;
      }
    }
  }

  /**
   * Uses the same double-checked lazy creation as getContactsDao and locks on the same object,
   * this.
   */
  @Override
  public HistoryDao getHistoryDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the deletes, checkpoint and VACUUM below are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      // Neither table declares a foreign key, so the delete order carries no constraint.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `history`");
      _db.execSQL("DELETE FROM `contacts`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws: the transaction is always ended, and then a FULL WAL
      // checkpoint is requested and its cursor closed at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this connection is still in
      // one, for example when an outer transaction is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks changes to exactly "history" and "contacts", with no shadow tables or views. These
    // names must match the tables created in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history","contacts");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _roomDatabaseConfiguration) {
    // Schema version 2. The first hash passed at the end must equal the one written into
    // room_master_table in createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_roomDatabaseConfiguration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes this a no-op for a table that already exists. Every column is TEXT
        // NOT NULL, so an insert with a null field fails. session is the primary key, so there is
        // one row per session.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`session` TEXT NOT NULL, `time` TEXT NOT NULL, `partner` TEXT NOT NULL, `partnerName` TEXT NOT NULL, `koiCode` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `action` TEXT NOT NULL, `status` TEXT NOT NULL, `avatarGlobal` TEXT NOT NULL, `avatarCn` TEXT NOT NULL, PRIMARY KEY(`session`))");
        // One row per koiCode. created_at and updated_at are plain TEXT, with no SQLite date
        // handling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`koiCode` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `displayName` TEXT NOT NULL, `nickName` TEXT NOT NULL, `avatarGlobal` TEXT NOT NULL, `avatarCn` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `model_name` TEXT NOT NULL, `token` TEXT NOT NULL, `customizeName` TEXT NOT NULL, PRIMARY KEY(`koiCode`))");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE keeps it at one row
        // even when createAllTables runs again after dropAllTables. Room reads this identity_hash
        // back on each open to spot a schema that no longer matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b621718ace80d916c921d67d25119c45')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables first, then calls onDestructiveMigration on each callback, in list order.
        // Nothing runs when mCallbacks is null.
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        if (KoiMeeterDatabase_Impl.this.mCallbacks != null) {
          final int _size = KoiMeeterDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            KoiMeeterDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Only calls onCreate on each callback; skipped when mCallbacks is null.
        if (KoiMeeterDatabase_Impl.this.mCallbacks != null) {
          final int _size = KoiMeeterDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            KoiMeeterDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Sets mDatabase, then starts the invalidation tracker, then calls onOpen on each callback,
        // in that order.
        KoiMeeterDatabase_Impl.this.mDatabase = _db;
        // The tracker is set up on the open database before any callback gets the chance to query
        // or observe the tables.
        KoiMeeterDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (KoiMeeterDatabase_Impl.this.mCallbacks != null) {
          final int _size = KoiMeeterDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            KoiMeeterDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No table here is an FTS table, so there are no sync triggers to recreate after a
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS sync triggers before a migration. With only plain tables in this schema
        // there are none to find.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns must mirror the CREATE TABLE in createAllTables: same names, TEXT type, not-null, and
        // session as the only primary key (position 1). Changing one side without the other fails
        // validation. The capacity of 10 is the column count.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(10);
        // Arguments are name, type, notNull, primary key position, default value (none) and
        // created-from 1, meaning the column comes from the entity. Only session has a nonzero
        // position.
        _columnsHistory.put("session", new TableInfo.Column("session", "TEXT", true, 1, null, 1));
        _columnsHistory.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
        _columnsHistory.put("partner", new TableInfo.Column("partner", "TEXT", true, 0, null, 1));
        _columnsHistory.put("partnerName", new TableInfo.Column("partnerName", "TEXT", true, 0, null, 1));
        _columnsHistory.put("koiCode", new TableInfo.Column("koiCode", "TEXT", true, 0, null, 1));
        _columnsHistory.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, 1));
        _columnsHistory.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, 1));
        _columnsHistory.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsHistory.put("avatarGlobal", new TableInfo.Column("avatarGlobal", "TEXT", true, 0, null, 1));
        _columnsHistory.put("avatarCn", new TableInfo.Column("avatarCn", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        // Reads the columns, foreign keys and indices that the history table actually has, so they
        // can be compared with the expected TableInfo.
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        if (! _infoHistory.equals(_existingHistory)) {
          // Returning false makes Room refuse the database, and the message prints the expected
          // and found schemas side by side. history is checked first, so a mismatch there returns
          // before contacts is examined.
          return new RoomOpenHelper.ValidationResult(false, "history(com.zendavel.koimeeter.data.source.local.models.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Same check for contacts: 12 columns, koiCode the only primary key at position 1, and no
        // foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(12);
        _columnsContacts.put("koiCode", new TableInfo.Column("koiCode", "TEXT", true, 1, null, 1));
        _columnsContacts.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsContacts.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, 1));
        _columnsContacts.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
        _columnsContacts.put("nickName", new TableInfo.Column("nickName", "TEXT", true, 0, null, 1));
        _columnsContacts.put("avatarGlobal", new TableInfo.Column("avatarGlobal", "TEXT", true, 0, null, 1));
        _columnsContacts.put("avatarCn", new TableInfo.Column("avatarCn", "TEXT", true, 0, null, 1));
        _columnsContacts.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, 1));
        _columnsContacts.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, 1));
        _columnsContacts.put("model_name", new TableInfo.Column("model_name", "TEXT", true, 0, null, 1));
        _columnsContacts.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, 1));
        _columnsContacts.put("customizeName", new TableInfo.Column("customizeName", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.zendavel.koimeeter.data.source.local.models.Contacts).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // Reached only when both tables match their expected TableInfo.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b621718ace80d916c921d67d25119c45", "417a86b799a9a42e8c29c4fc225ff889");
    // The file name comes from Room's configuration, and the callback runs the delegate above. The
    // configured sqliteOpenHelperFactory builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_roomDatabaseConfiguration.context)
        .name(_roomDatabaseConfiguration.name)
        .callback(_openCallback)
        .build();
    return _roomDatabaseConfiguration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are generated, so the spec map is not read.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set: no AutoMigrationSpec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO interface. Each DAO implementation lists the converter classes it needs.
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ContactsDao.class, ContactDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
