/*
 * Room DAO for queued sync events: insert skips conflicting rows, pendingCount counts every row,
 * and delete removes rows by event id.
 */
package com.zalvetro.pro

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncEventDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(event: SyncEventEntity)

    @Query("SELECT COUNT(*) FROM sync_events")
    suspend fun pendingCount(): Int

    @Query("DELETE FROM sync_events WHERE eventId IN (:ids)")
    suspend fun delete(ids: List<String>)
}
