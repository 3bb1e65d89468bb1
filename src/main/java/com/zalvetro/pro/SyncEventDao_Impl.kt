/*
 * Implements the sync-event DAO by running each operation through performSuspending on the held
 * database. Inserts go through a shared insert adapter. The count and the delete each prepare a
 * statement on the given connection, bind any arguments and step it, and they always close the
 * statement in finally.
 */
package com.zalvetro.pro

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ktlint:standard:max-line-length", "ktlint:standard:property-naming"])
public class `SyncEventDao_Impl`(
  __db: RoomDatabase,
) : SyncEventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSyncEventEntity: EntityInsertAdapter<SyncEventEntity> =
      SyncEventEntityInsertAdapter()

  init {
    this.__db = __db
  }

  /**
   * Runs as a write inside a transaction, the same as delete.
   */
  public override suspend fun insert(event: SyncEventEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
      __insertAdapterOfSyncEventEntity.insert(_connection, event)
  }

  public override suspend fun pendingCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sync_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) with no grouping returns one row, so the zero branch covers only a missing row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM sync_events WHERE eventId IN (")
    val _inputSize: Int = ids.size
    // Adds one placeholder per id, and the loop below binds them 1-based in the same order.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the delete, and no rows are read back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
