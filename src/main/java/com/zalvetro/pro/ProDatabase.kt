/*
 * Room database exposing one DAO for sync events.
 */
package com.zalvetro.pro

import androidx.room.RoomDatabase

abstract class ProDatabase : RoomDatabase() { abstract fun syncEvents(): SyncEventDao }
