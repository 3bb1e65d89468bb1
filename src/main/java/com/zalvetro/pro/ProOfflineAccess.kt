/*
 * Keeps one offline token together with the boot count, elapsed realtime and wall clock at the
 * moment it was accepted. remaining later verifies the token again and measures the time spent
 * since acceptance with elapsed realtime, so changing the wall clock does not extend it. A reboot
 * or a clock moved backward invalidates the record, and any failure inside remaining deletes it
 * and returns 0.
 */
package com.zalvetro.pro

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import org.json.JSONObject

class ProOfflineAccess(private val context:Context) {
    private val vault = ProAuthStore(context)

    /**
     * Yields -1 when the setting is unavailable, which both accept and remaining treat as failure.
     */
    private fun boot(): Int =
        Settings.Global.getInt(context.contentResolver, "boot_count", -1)

    fun clear() = vault.removeOffline()

    fun accept(token: String, user: String, device: String) {
        // Nothing is stored unless verification returns normally, and its exceptions reach the
        // caller.
        OfflineToken.verify(token, user, device)
        val currentBoot = boot()
        check(currentBoot >= 0)
        vault.saveOffline(
            JSONObject()
                .put("token", token)
                .put("device", device)
                .put("boot", currentBoot)
                .put("uptime", SystemClock.elapsedRealtime())
                .put("wall", System.currentTimeMillis()).toString()
        )
    }

    fun remaining(user: String): Long = try {
        val record = vault.readOffline()?.let(::JSONObject) ?: return 0
        val payload = OfflineToken.verify(
            record.getString("token"),
            user,
            record.getString("device")
        )
        val uptime = SystemClock.elapsedRealtime()
        val wall = System.currentTimeMillis()
        val currentBoot = boot()
        // elapsedRealtime restarts at boot, so a different boot count or a smaller uptime means
        // the snapshot is stale; wall time more than 5 s behind the saved one is also refused.
        if (currentBoot < 0 || currentBoot != record.getInt("boot") || uptime < record.getLong("uptime") ||
            wall + 5_000 < record.getLong("wall")
        ) throw IllegalStateException()
        // Token lifetime in ms minus uptime spent; exp − iat = 3600 s with 600,000 ms elapsed
        // leaves 3,000,000 ms.
        val left = payload.getLong("exp") * 1000 -
                payload.getLong("iat") * 1000 - (uptime - record.getLong("uptime"))
        check(left > 0)
        // The saved wall time only moves forward, so each later check compares against the latest
        // time seen.
        vault.saveOffline(
            record.put("wall", maxOf(wall, record.getLong("wall"))).toString()
        )
        left
    } catch (e: Exception) {
        clear(); 0
    }
}
