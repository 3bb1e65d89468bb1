/*
 * Checks sentence-practice content, replays attempts into progress, and repairs a saved session
 * before it resumes. content parses the raw JSON and checks every item. It keeps the items that
 * share a track with the caller and matches each kept item against its source by question id.
 * progress replays attempts in list order from an empty ProSentenceProgress. resumed drops saved
 * items whose signature changed and returns null when the saved state cannot be reused.
 */
package com.zalvetro.pro

import org.json.JSONObject
import java.util.UUID

object ProSentencePolicy {
    fun content(
        raw: String,
        tracks: Set<String>,
        sources: Map<String, ProSentenceSource>
    ): Pair<List<ProSentenceCategory>, List<ProSentenceItem>> {
        val root = JSONObject(raw)
        // Any other schema version or daily goal rejects the whole document with
        // IllegalArgumentException.
        require(root.getInt("schemaVersion") == 1 && root.getInt("dailyGoal") == 8)
        val categories = root.getJSONArray("categories").sentenceObjects {
            ProSentenceCategory(it.getString("id"), it.getString("titleZh"))
        }
        val items = root.getJSONArray("items").sentenceObjects { v ->
            ProSentenceItem(
                id = v.getString("id"),
                questionId = v.getString("questionId"),
                italian = v.getString("italian"),
                sourceSignature = v.getString("sourceSignature"),
                tracks = v.getJSONArray("trackCodes").sentenceStrings().toSet(),
                categoryId = v.getString("categoryId"),
                difficulty = v.getInt("difficulty"),
                chunks = v.getJSONArray("chunks").sentenceObjects { c ->
                    ProSentenceChunk(
                        c.getString("id"),
                        c.getString("text"),
                        ProSentenceRole.fromWire(c.getString("role")),
                        c.getString("zh")
                    )
                },
                skeletonZh = v.getString("skeletonZh"),
                skeletonOptions = v.getJSONArray("skeletonOptions").sentenceObjects { o ->
                    ProSentenceOption(
                        o.getString("id"),
                        o.getString("text"),
                        o.getBoolean("isCorrect"),
                        o.sentenceNullable("errorTag")
                    )
                },
                teachingPointZh = v.getString("teachingPointZh"),
                errorTags = v.getJSONArray("errorTags").sentenceStrings(),
                answerChoices = v.getJSONArray("answerChoices").sentenceObjects { a ->
                    ProSentenceAnswer(
                        a.getString("key"),
                        a.getString("italian")
                    )
                },
                correctAnswerKey = v.getString("correctAnswerKey"),
                isCAP = v.getBoolean("isCAP")
            )
        }
        require(items.all { it.valid() })
        // Item ids and question ids must each be unique across all items, not just the selected
        // ones.
        require(items.map { it.id }.distinct().size == items.size && items.map { it.questionId }
            .distinct().size == items.size)
        require(categories.map { it.id }.distinct().size == categories.size)
        // An item is kept if any of its track codes is in tracks; an empty tracks set keeps
        // nothing, so the next check fails.
        val selected = items.filter { item -> item.tracks.any { it in tracks } }
        require(selected.isNotEmpty())
        for (item in selected) {
            val source = sources[item.questionId]
            // Each kept item needs a source that matches it on signature, Italian text, answers
            // and correct key.
            require(source != null && source.signature == item.sourceSignature && source.italianText == item.italian && source.answers == item.answerChoices && source.correctKey == item.correctAnswerKey)
            require(categories.any { it.id == item.categoryId })
        }
        // Categories with no selected item are dropped, and the remaining categories keep their
        // document order.
        return categories.filter { category -> selected.any { it.categoryId == category.id } } to selected
    }

    fun progress(attempts: List<ProSentenceAttempt>): ProSentenceProgress {
        var progress = ProSentenceProgress()
        attempts.forEach { attempt ->
            val streak =
                if (attempt.outcome.comprehensionCorrect) progress.consecutiveCorrect + 1 else 0
            val level = when {
                // After a miss the level is clamped to 1..2, so a level of 3 falls to 2 and a
                // level of 0 rises to 1.
                !attempt.outcome.comprehensionCorrect -> maxOf(
                    1,
                    minOf(progress.masteryLevel, 2)
                )

                // Any hint use sets the level to 2, even if it was 3 before.
                attempt.outcome.usedHintCount > 0 -> 2
                attempt.outcome.ruleCorrect && streak >= 1 -> 3
                else -> maxOf(2, progress.masteryLevel)
            }
            // Only the last attempt's errorType is kept, and a null clears the earlier one.
            progress = ProSentenceProgress(
                progress.attempts + 1,
                level,
                streak,
                attempt.outcome.errorType
            )
        }
        return progress
    }

    fun resumed(
        saved: ProSentenceSession?,
        items: Map<String, ProSentenceItem>
    ): ProSentenceSession? {
        saved ?: return null
        if (saved.itemIDs.isEmpty()) return null
        // An id stays valid only while its item exists and its current sourceSignature equals the
        // signature saved for that id.
        fun valid(id: String) = items[id]?.let { it.sourceSignature == saved.signatures[id] } == true
        val ids = saved.itemIDs.filter(::valid)
        if (ids.isEmpty()) return null
        // The clamped index is remapped by counting the valid ids before it. For example, with ids
        // a, b, c, b invalid and index 2, the new index is 1, which still points at c.
        val index = saved.index
            .coerceIn(0, saved.itemIDs.lastIndex)
            .let { idx -> saved.itemIDs.take(idx).count(::valid).coerceAtMost(ids.lastIndex) }
        // The saved token is kept only when no id was dropped.
        val token = if (ids != saved.itemIDs) UUID.randomUUID().toString() else saved.token
        // If the item at the saved position survived, all other saved fields are kept. Otherwise a
        // new session keeps only the token, ids, signatures, index and outcomes.
        val repaired = if (valid(saved.itemIDs[saved.index.coerceIn(
                0,
                saved.itemIDs.lastIndex
            )]
            )
        ) {
            saved.copy(token = token, itemIDs = ids, index = index)
        } else {
            ProSentenceSession(
                token,
                ids,
                saved.signatures,
                index,
                outcomes = saved.outcomes
            )
        }
        // getValue cannot throw here, because every id in ids passed valid, and valid requires the
        // id to be in items.
        val item = items.getValue(ids[index])
        // Saved chunk assignments, skeleton choice and answer must all refer to the current item;
        // if any does not, the session is dropped.
        if (repaired.assignments.keys.any { it !in item.chunks.map { c -> c.id } }) return null
        repaired.selectedSkeleton?.let { id ->
            if (item.skeletonOptions.none { it.id == id }) return null
        }
        repaired.selectedAnswer?.let { key ->
            if (item.answerChoices.none { it.key == key }) return null
        }
        // A session in the Feedback phase with no outcome to show cannot resume.
        if (repaired.phase == ProSentencePhase.Feedback && repaired.latestOutcome == null) return null
        return repaired
    }
}
