package com.zendavel.koimeeter.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.local.dao.ContactDaoImpl;
import app.local.dao.ContactsDao;
import app.local.dao.HistoryDao;
import app.local.dao.HistoryDaoImpl;

import f1.g_2;

import h1.i_2;
import h1.j_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database over two tables, history and contacts, with one DAO per table created on first request.
 */
public final class KoiMeeterDatabase_Impl extends KoiMeeterDatabase {
  /**
   * Volatile so that the double-checked locking below gives other threads a fully built DAO.
   */
  private volatile HistoryDao historyDao;

  private volatile ContactsDao contactsDao;

  @Override
  public ContactsDao getContactsDao() {
    // Lock-free fast path once the DAO exists.
    if (contactsDao != null) {
      return contactsDao;
    } else {
      // Locks on the database instance and checks again, so two threads racing on first access
      // share one DAO.
      synchronized(this) {
        if(contactsDao == null) {
          contactsDao = new ContactDaoImpl(this);
        }
        return contactsDao;
      }
    }
  }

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
  protected InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks changes to exactly "history" and "contacts", with no shadow tables or views. These
    // names must match the tables created in a.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history","contacts");
  }

  @Override
  protected j_2 i(DatabaseConfiguration _roomDatabaseConfiguration) {
    // Schema version 2. The first hash passed at the end must equal the one written into
    // room_master_table in a.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_roomDatabaseConfiguration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void a(i_2 _db) {
        // Every column is TEXT NOT NULL. History is keyed by session and contacts by koiCode. IF
        // NOT EXISTS lets this run against a file where the tables already exist.
        _db.w("CREATE TABLE IF NOT EXISTS `history` (`session` TEXT NOT NULL, `time` TEXT NOT NULL, `partner` TEXT NOT NULL, `partnerName` TEXT NOT NULL, `koiCode` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `action` TEXT NOT NULL, `status` TEXT NOT NULL, `avatarGlobal` TEXT NOT NULL, `avatarCn` TEXT NOT NULL, PRIMARY KEY(`session`))");
        _db.w("CREATE TABLE IF NOT EXISTS `contacts` (`koiCode` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `displayName` TEXT NOT NULL, `nickName` TEXT NOT NULL, `avatarGlobal` TEXT NOT NULL, `avatarCn` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `model_name` TEXT NOT NULL, `token` TEXT NOT NULL, `customizeName` TEXT NOT NULL, PRIMARY KEY(`koiCode`))");
        _db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id with INSERT OR REPLACE keeps a single row. Its hash must stay identical to
        // the first hash argument below.
        _db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b621718ace80d916c921d67d25119c45')");
      }

      @Override
      public void b(i_2 _db) {
        // Drops both tables first, then calls b on each element of h, in list order. Nothing runs
        // when h is null.
        _db.w("DROP TABLE IF EXISTS `history`");
        _db.w("DROP TABLE IF EXISTS `contacts`");
        if (KoiMeeterDatabase_Impl.this.h != null) {
          final int _size = KoiMeeterDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            KoiMeeterDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(i_2 _db) {
        // Only calls a on each element of h; skipped when h is null.
        if (KoiMeeterDatabase_Impl.this.h != null) {
          final int _size = KoiMeeterDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            KoiMeeterDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(i_2 _db) {
        // Sets a, then calls x, then c on each element of h, in that order.
        KoiMeeterDatabase_Impl.this.a = _db;
        KoiMeeterDatabase_Impl.this.x(_db);
        if (KoiMeeterDatabase_Impl.this.h != null) {
          final int _size = KoiMeeterDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            KoiMeeterDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(i_2 _db) {
      }

      @Override
      public void f(i_2 _db) {
        f1.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(i_2 _db) {
        // Expected columns must mirror the CREATE TABLE in a: same names, TEXT type, not-null, and
        // session as the only primary key (position 1). Changing one side without the other fails
        // validation. The capacity of 10 is the column count.
        final HashMap<String, g_2.a_2> _columnsHistory = new HashMap<String, g_2.a_2>(10);
        _columnsHistory.put("session", new g_2.a_2("session", "TEXT", true, 1, null, 1));
        _columnsHistory.put("time", new g_2.a_2("time", "TEXT", true, 0, null, 1));
        _columnsHistory.put("partner", new g_2.a_2("partner", "TEXT", true, 0, null, 1));
        _columnsHistory.put("partnerName", new g_2.a_2("partnerName", "TEXT", true, 0, null, 1));
        _columnsHistory.put("koiCode", new g_2.a_2("koiCode", "TEXT", true, 0, null, 1));
        _columnsHistory.put("deviceType", new g_2.a_2("deviceType", "TEXT", true, 0, null, 1));
        _columnsHistory.put("action", new g_2.a_2("action", "TEXT", true, 0, null, 1));
        _columnsHistory.put("status", new g_2.a_2("status", "TEXT", true, 0, null, 1));
        _columnsHistory.put("avatarGlobal", new g_2.a_2("avatarGlobal", "TEXT", true, 0, null, 1));
        _columnsHistory.put("avatarCn", new g_2.a_2("avatarCn", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysHistory = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesHistory = new HashSet<g_2.d_2>(0);
        final g_2 _infoHistory = new g_2("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final g_2 _existingHistory = g_2.a(_db, "history");
        // Returns at the first mismatching table, so contacts is not checked when history fails.
        // The message holds both the expected and the found descriptions.
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.zendavel.koimeeter.data.source.local.models.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Twelve columns, with koiCode as the only primary key; this must match the contacts
        // CREATE TABLE.
        final HashMap<String, g_2.a_2> _columnsContacts = new HashMap<String, g_2.a_2>(12);
        _columnsContacts.put("koiCode", new g_2.a_2("koiCode", "TEXT", true, 1, null, 1));
        _columnsContacts.put("deviceId", new g_2.a_2("deviceId", "TEXT", true, 0, null, 1));
        _columnsContacts.put("deviceType", new g_2.a_2("deviceType", "TEXT", true, 0, null, 1));
        _columnsContacts.put("displayName", new g_2.a_2("displayName", "TEXT", true, 0, null, 1));
        _columnsContacts.put("nickName", new g_2.a_2("nickName", "TEXT", true, 0, null, 1));
        _columnsContacts.put("avatarGlobal", new g_2.a_2("avatarGlobal", "TEXT", true, 0, null, 1));
        _columnsContacts.put("avatarCn", new g_2.a_2("avatarCn", "TEXT", true, 0, null, 1));
        _columnsContacts.put("created_at", new g_2.a_2("created_at", "TEXT", true, 0, null, 1));
        _columnsContacts.put("updated_at", new g_2.a_2("updated_at", "TEXT", true, 0, null, 1));
        _columnsContacts.put("model_name", new g_2.a_2("model_name", "TEXT", true, 0, null, 1));
        _columnsContacts.put("token", new g_2.a_2("token", "TEXT", true, 0, null, 1));
        _columnsContacts.put("customizeName", new g_2.a_2("customizeName", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysContacts = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesContacts = new HashSet<g_2.d_2>(0);
        final g_2 _infoContacts = new g_2("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final g_2 _existingContacts = g_2.a(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.zendavel.koimeeter.data.source.local.models.Contacts).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // Valid only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b621718ace80d916c921d67d25119c45", "417a86b799a9a42e8c29c4fc225ff889");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(_roomDatabaseConfiguration.b)
        .c(_roomDatabaseConfiguration.c)
        .b(_openCallback)
        .a();
    return _roomDatabaseConfiguration.a.a(_sqliteConfig);
  }

  @Override
  public List<e1.b_2> k(
      Map<Class<? extends e1.a_2>, e1.a_2> autoMigrationSpecs) {
    // No auto-migrations: an empty list here and an empty set of specs below.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends e1.a_2>> q() {
    final HashSet<Class<? extends e1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> r() {
    // Maps each DAO interface to the converters its implementation declares.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ContactsDao.class, ContactDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
