/*
 * Binds a sync event to the insert statement that the DAO's insert runs, and OR IGNORE makes a
 * conflicting row be skipped rather than fail.
 */
package com.zalvetro.pro

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier",
    "UNCHECKED_CAST", "ktlint:standard:no-wildcard-imports",
    "ktlint:standard:property-naming"])
internal class `SyncEventEntityInsertAdapter` : EntityInsertAdapter<SyncEventEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `sync_events` (`eventId`,`kind`,`payload`,`createdAtEpochMs`) VALUES (?,?,?,?)"

  /**
   * Indexes 1 to 4 follow the column order in the query, so the two must change together.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SyncEventEntity) {
    statement.bindText(1, entity.eventId)
    statement.bindText(2, entity.kind)
    statement.bindText(3, entity.payload)
    statement.bindLong(4, entity.createdAtEpochMs)
  }
}
