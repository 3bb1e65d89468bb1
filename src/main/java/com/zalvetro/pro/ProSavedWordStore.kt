package com.zalvetro.pro

import android.content.Context

/** Keys of the words saved for the goal ("收藏单词"). */
internal fun proSavedWordIDs(context: Context, track: ProTrack): Set<String> =
    context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE).getStringSet("saved.${track.name}", emptySet())!!.toSet()

/**
 * Saves or unsaves a word for the goal. Saving keeps its record (meaning, category and the question
 * it came from) for the saved-words page and sync; unsaving keeps the record, so saving again
 * finds it.
 */
internal fun setProSavedWord(
    context: Context,
    track: ProTrack,
    key: String,
    saved: Boolean,
    question: ProQuestion? = null,
    category: String = track.label,
    word: String = key,
    meaning: String = "",
) {
    val prefs = context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
    val goal = track.name
    val keys = prefs.getStringSet("saved.$goal", emptySet())!!.toMutableSet()
    val editor = prefs.edit()
    if (saved) {
        keys += key
        val now = System.currentTimeMillis()
        val record = ProSavedWord(key, word, meaning, question?.italian.orEmpty(), category, now, question?.let(ProSavedWordSource::from))
        // Saved again with no question (the word training's star), the kept record stays.
        if (question != null || !prefs.contains("saved_metadata.$goal.$key")) editor.putString("saved_metadata.$goal.$key", record.encode()).putLong("saved_at.$goal.$key", now)
    } else {
        keys -= key
    }
    editor.putStringSet("saved.$goal", keys).commit()
}
