/*
 * Imports a user's unclaimed preference records from the base context into the signed-in account's
 * stores, then records the claiming owner. Call available first; claim re-checks it, merges each
 * named store key by key and commits per store. Merges are repeatable: sets union, history dedupes
 * by id, and scalars only fill missing keys.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object ProLegacyMigration {
    private val names = listOf(
        "pro_learning_goal",
        "pro_practice_progress",
        "pro_lesson_quiz",
        "pro_study_plan",
        "pro_word_training",
        "pro_preparation",
    )
    /**
     * Only a ProLearningContext supplies owner and baseContext; any other Context yields null and
     * is treated as signed out.
     */
    private fun scope(context: Context) = context as? ProLearningContext

    // Unclaimed records in the base context can be imported by a signed-in owner.
    fun available(context: Context): Boolean {
        val c = scope(context) ?: return false
        if (c.owner == null) return false
        val base = c.baseContext
        // Once any owner has claimed, the base records are never offered again, even to another
        // account.
        if (base.getSharedPreferences("pro_legacy_claim", Context.MODE_PRIVATE).contains("owner")) {
            return false
        }
        return names.any { base.getSharedPreferences(it, Context.MODE_PRIVATE).all.isNotEmpty() }
    }

    /**
     * Serialises claims within this process so two callers cannot both pass the availability
     * check.
     */
    @Synchronized
    fun claim(context: Context) {
        val c = scope(context) ?: throw IllegalStateException("请先登录")
        val owner = c.owner ?: throw IllegalStateException("请先登录")
        if (!available(context)) throw IllegalStateException("没有可以导入的旧记录")
        val base = c.baseContext
        for (name in names) {
            val old = base.getSharedPreferences(name, Context.MODE_PRIVATE).all
            val account = c.getSharedPreferences(name, Context.MODE_PRIVATE)
            val current = account.all
            val edit = account.edit()
            old.forEach { (key, value) ->
                when {
                    // Missing account history starts as an empty array before merging by row id.
                    key.startsWith("mock_history.") && value is String -> {
                        val previous = current[key] as? String ?: "[]"
                        edit.putString(key, mergeHistory(value, previous))
                    }
                    // Old mistakes already seen in the account are dropped; the account's own mistakes stay.
                    key.startsWith("wrong.") && value is Set<*> -> {
                        // For wrong.X the account's seen.X set filters the old items; e.g. old
                        // {a,b}, seen {a}, account {c} gives {b,c}.
                        val seen = (current["seen.${key.removePrefix("wrong.")}"] as? Set<*>)
                            ?.filterIsInstance<String>().orEmpty()
                        val previous = (current[key] as? Set<*>)
                            ?.filterIsInstance<String>().orEmpty()
                        edit.putStringSet(
                            key,
                            (value.filterIsInstance<String>().toSet() - seen.toSet()) + previous,
                        )
                    }
                    // Other string sets become the union of old and account values.
                    value is Set<*> -> {
                        val old = value.filterIsInstance<String>().toSet()
                        val previous = (current[key] as? Set<*>)
                            ?.filterIsInstance<String>().orEmpty()
                        edit.putStringSet(key, old + previous)
                    }
                    // Scalars copy only when the account lacks the key, so account values win;
                    // unlisted value types are skipped.
                    !current.containsKey(key) -> {
                        when (value) {
                            is String -> edit.putString(key, value)
                            is Int -> edit.putInt(key, value)
                            is Long -> edit.putLong(key, value)
                            is Float -> edit.putFloat(key, value)
                            is Boolean -> edit.putBoolean(key, value)
                        }
                    }
                }
            }
            // A failed commit throws before the claim marker is written, so available stays true
            // and the import can be retried.
            check(edit.commit()) { "导入未完成，原记录仍保留，可重试" }
        }
        val progress = c.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        // Runs only after every named store committed.
        check(progress.edit().putBoolean("native.baseline.migrated", false).commit())
        // Written last, so the claim is recorded only after every merge and the flag succeeded.
        check(
            base.getSharedPreferences("pro_legacy_claim", Context.MODE_PRIVATE)
                .edit().putString("owner", owner).commit(),
        )
    }

    internal fun mergeHistory(old: String, current: String): String {
        val rows = linkedMapOf<String, JSONObject>()
        listOf(old, current).forEach { raw ->
            val array = JSONArray(raw)
            for (i in 0 until array.length()) {
                val row = array.getJSONObject(i)
                // Current rows are read second, so on a duplicate id the account's row replaces
                // the old one.
                rows[row.getString("id")] = row
            }
        }
        // Newest completion first; a row lacking id or completedAtEpochMs throws and aborts the
        // claim.
        return JSONArray(
            rows.values.sortedByDescending { it.getLong("completedAtEpochMs") },
        ).toString()
    }
}
