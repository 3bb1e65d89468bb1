/*
 * Implements ProDatabase for Room as one sync_events table keyed by eventId, at schema version 1.
 * The open delegate creates, drops and checks that table against the expected columns. The
 * invalidation tracker watches the same table. syncEvents hands out one SyncEventDao_Impl, built
 * lazily and bound to this database. No auto-migrations or migration specs are declared, and no
 * type converters beyond those the DAO reports.
 */
package com.zalvetro.pro

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ProDatabase_Impl : ProDatabase() {
  /**
   * lazy builds the DAO on the first syncEvents call and returns that same instance afterwards.
   */
  private val _syncEventDao: Lazy<SyncEventDao> = lazy {
    SyncEventDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room checks an opened database against this version and these two hash strings. The first
    // hash is the one written into room_master_table below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "5096fd6c30930d92def0e7cf400b120f", "6eb07183eb2fc90bcdbf13eb0e1f328d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL, and eventId is the primary key, so each event id can appear
        // only once.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_events` (`eventId` TEXT NOT NULL, `kind` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`eventId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single hash row, even if table creation runs
        // again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5096fd6c30930d92def0e7cf400b120f')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only sync_events is dropped; room_master_table stays.
        connection.execSQL("DROP TABLE IF EXISTS `sync_events`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this call the invalidation tracker is not set up for this connection, and
        // observers of sync_events would not hear of changes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsSyncEvents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The arguments give the SQL type, whether the column is NOT NULL, and its primary-key
        // position. eventId is 1, and 0 marks the non-key columns below.
        _columnsSyncEvents.put("eventId", TableInfo.Column("eventId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncEvents: TableInfo = TableInfo("sync_events", _columnsSyncEvents,
            _foreignKeysSyncEvents, _indicesSyncEvents)
        val _existingSyncEvents: TableInfo = TableInfo.read(connection, "sync_events")
        // Any difference in columns, types, nullability or key order fails validation. The message
        // lists the expected layout, then the one found on disk.
        if (!_infoSyncEvents.equals(_existingSyncEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_events(com.zalvetro.pro.SyncEventEntity).
              | Expected:
              |""".trimMargin() + _infoSyncEvents + """

              | Found:
              |""".trimMargin() + _existingSyncEvents)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Both maps are empty because the schema has no FTS shadow tables and no views, so only
    // sync_events is tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "sync_events")
  }

  public override fun clearAllTables() {
    // false tells Room the cleared table has no foreign keys to handle.
    super.performClear(false, "sync_events")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Converters are listed per DAO; the DAO supplies its own list.
    _typeConvertersMap.put(SyncEventDao::class, SyncEventDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs exist, so Room receives an empty set.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No auto-migrations are declared for schema version 1.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Always returns the single lazily built DAO.
   */
  public override fun syncEvents(): SyncEventDao = _syncEventDao.value
}
