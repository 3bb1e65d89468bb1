/*
 * Runs vocabulary flashcard lessons for one track: it builds four-option question cards from the
 * items, records each answer as spaced-repetition progress, and keeps both the progress and the
 * open lesson as JSON in SharedPreferences. The constructor loads stored progress, migrates levels
 * from an older store, and restores any unfinished session. After that, start builds and saves a
 * new session. The caller must alternate answer and advance, because answer refuses to run while
 * feedback is pending. The progress map, session and feedback are shared by all methods, and every
 * write is skipped once the track's reset marker no longer matches the value read at construction.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.text.Normalizer
import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance is bound to one track: the track name is part of the preferences file name, so
 * every track keeps its own progress and session.
 */
class ProVocabularyFlashRepository(
    context: Context,
    private val sourceItems: List<ProVocabularyFlashItem>,
    track: ProTrack,
) {
    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences(
        "pro_vocabulary_flash.${track.name}",
        Context.MODE_PRIVATE,
    )
    private val resetPreferences = appContext.getSharedPreferences(
        "pro_practice_progress",
        Context.MODE_PRIVATE,
    )
    /**
     * The reset marker is read only once, here. answer, saveProgress and saveSession compare it
     * with the live value and stop when it differs, so an instance created before a reset cannot
     * write its older state back.
     */
    private val resetKey = ProLearningResetMarker.key(track.name)
    private val resetGeneration = resetPreferences.getString(resetKey, null)
    val allItems: List<ProVocabularyFlashItem> = sourceItems
    /**
     * Built lazily on first use; loadSession, called from init, relies on it already. If two items
     * share an id, associateBy keeps the later one.
     */
    val itemById: Map<String, ProVocabularyFlashItem> by lazy { allItems.associateBy { it.id } }
    /**
     * If the stored JSON cannot be parsed, progress starts empty instead of failing construction.
     */
    private var progress: MutableMap<String, ProVocabularyFlashProgress> = loadProgress().toMutableMap()
    /**
     * Set by start and read by availableModes, so it also limits the cards that reinsertWrong
     * builds later during answer.
     */
    private var audioAvailable = true
    var session: ProVocabularyFlashSession? = null
        private set
    var feedback: ProVocabularyFlashFeedback? = null
        private set

    init {
        // Carry over levels from the older word-training store for items without flash progress yet.
        val legacy = appContext.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
        // Only items that have no flash record and do have a legacy level or due key are migrated.
        // The legacy key is built from the Italian word, not the item id. The migrated records
        // stay in memory until the next saveProgress.
        sourceItems
            .filterNot { progress.containsKey(it.id) }
            .forEach { item ->
                val prefix = "${track.name}.vocabulary.${item.italian}"
                if (!legacy.contains("$prefix.level") && !legacy.contains("$prefix.due")) {
                    return@forEach
                }
                // The level is clamped to 0..5, and an unparseable success date becomes null. A
                // due value of 0 or less means no review time. An updatedAt of EPOCH lets any
                // stored entry with a later timestamp win the merge in saveProgress.
                progress[item.id] = ProVocabularyFlashProgress(
                    itemId = item.id,
                    masteryLevel = legacy.getInt("$prefix.level", 0).coerceIn(0, 5),
                    lastSuccessDate = legacy.getString("$prefix.success", null)
                        ?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
                    nextReviewAt = legacy.getLong("$prefix.due", 0).takeIf { it > 0 }
                        ?.let(Instant::ofEpochMilli),
                    updatedAt = Instant.EPOCH,
                )
            }
        // Restoring the pending feedback lets the screen show an answer that was given before the
        // app closed.
        session = loadSession()
        feedback = session?.pendingFeedback
    }

    fun getProgress(): Map<String, ProVocabularyFlashProgress> = progress
    /**
     * Without full access, only the first 20 items in source order can be practised.
     */
    fun accessibleItems(hasFullAccess: Boolean): List<ProVocabularyFlashItem> {
        return if (hasFullAccess) {
            allItems
        } else {
            allItems.take(20)
        }
    }
    /**
     * Items with no progress record are never counted as due.
     */
    fun dueCount(hasFullAccess: Boolean): Int {
        return accessibleItems(hasFullAccess).count { item ->
            progress[item.id]?.let(ProVocabularyFlashSrs::isDue) == true
        }
    }

    /**
     * The result is capped at DEFAULT_NEW_COUNT: 12 unseen accessible items report 5.
     */
    fun newCount(hasFullAccess: Boolean): Int {
        return accessibleItems(hasFullAccess)
            .count { item -> item.id !in progress }
            .coerceAtMost(DEFAULT_NEW_COUNT)
    }

    /**
     * Returns false and keeps the current session when LISTENING is requested without audio or no
     * card can be built. On success it replaces the session, clears feedback and saves. The same
     * seed always gives the same order and the same options.
     */
    fun start(
        mode: ProVocabularyFlashMode,
        hasFullAccess: Boolean,
        weakTerms: Set<String> = emptySet(),
        seed: Long = System.currentTimeMillis(),
        audioEnabled: Boolean = true,
    ): Boolean {
        audioAvailable = audioEnabled
        if (mode == ProVocabularyFlashMode.LISTENING && !audioAvailable) return false
        val accessible = accessibleItems(hasFullAccess)
        // Weak terms are normalized so they can be matched against normalizedItalian and aliases
        // in score.
        val weak = weakTerms.map(::normalize).toSet()
        val eligible = accessible.filter { item ->
            if (availableModes(item, mode).isEmpty()) return@filter false
            // NEW takes only words never answered and REVIEW only words answered before.
            if (mode == ProVocabularyFlashMode.NEW) return@filter item.id !in progress
            if (mode == ProVocabularyFlashMode.REVIEW) return@filter item.id in progress
            // SMART, IMAGE, TRANSLATION and LISTENING accept any item that has a usable question
            // mode.
            if (mode != ProVocabularyFlashMode.WRONG) return@filter true
            // WRONG keeps only answered items that have been missed at least once or are due now.
            val record = progress[item.id] ?: return@filter false
            record.wrongCount > 0 || ProVocabularyFlashSrs.isDue(record)
        }.sortedWith(
            compareByDescending<ProVocabularyFlashItem> { score(it, weak) }
                .thenBy { deterministicOrder(it.id, seed) },
        )
        // Eligible is already sorted by score, so the due items taken here are the highest-scoring
        // ones.
        val due = eligible.filter { progress[it.id]?.let(ProVocabularyFlashSrs::isDue) == true }
        val selected = due.take(DEFAULT_LESSON_COUNT).toMutableList()
        // Unseen items are added only when fewer than 10 are due, and at most 5 of them. Example:
        // 3 due items give 3 + min(5, 7) = 8 cards, and the next step fills the last 2 from any
        // remaining eligible item.
        if (selected.size < DEFAULT_LESSON_COUNT && due.size < DEFAULT_LESSON_COUNT) {
            selected += eligible.filter { it.id !in progress && it !in selected }.take(
                minOf(DEFAULT_NEW_COUNT, DEFAULT_LESSON_COUNT - selected.size),
            )
        }
        if (selected.size < DEFAULT_LESSON_COUNT) {
            // This fill step has no new-item cap, so a lesson with few reviews can end up with
            // more than 5 unseen items.
            selected += eligible.filter { it !in selected }.take(DEFAULT_LESSON_COUNT - selected.size)
        }
        val queue = diversify(selected)
        // Items whose card cannot be built are dropped, so there can be fewer cards than queued
        // items. The sensory opening applies only to queue position 0.
        val cards = queue.mapIndexedNotNull { index, item ->
            buildCard(
                item = item,
                flashMode = mode,
                source = accessible,
                reinforcement = false,
                seed = seed + index,
                preferSensoryOpening = mode == ProVocabularyFlashMode.SMART && index == 0,
            )
        }.toMutableList()
        // Each new card gets a second card with a different question mode, placed 4 to 6 positions
        // after it. Example: a new card at index 2 with offset 1 goes to 2 + 4 + 1 = 7, capped at
        // the list size. Positions are looked up again each time because earlier insertions shift
        // them, and insertion stops at 20 cards.
        cards.filter(ProVocabularyFlashCard::isNew).forEachIndexed { offset, newCard ->
            if (cards.size >= MAXIMUM_LESSON_CARDS) return@forEachIndexed
            val item = itemById[newCard.itemId] ?: return@forEachIndexed
            buildCard(
                item = item,
                flashMode = mode,
                source = accessible,
                reinforcement = true,
                seed = seed + 100L + offset,
                excluding = newCard.mode,
            )?.let { recognition ->
                val earliest = minOf(cards.size, cards.indexOfFirst { it.id == newCard.id } + 4 + offset % 3)
                cards.add(earliest, recognition)
            }
        }
        if (cards.isEmpty()) return false
        // The queue is non-empty here because cards is non-empty.
        session = ProVocabularyFlashSession(
            mode = mode,
            contentVersion = queue.first().contentVersion,
            cards = cards.take(MAXIMUM_LESSON_CARDS).toMutableList(),
        )
        feedback = null
        saveSession()
        return true
    }

    /**
     * Returns null and changes nothing when a reset has happened, there is no current card,
     * feedback is still pending, the card was already answered, or the stored progress cannot be
     * re-read.
     */
    fun answer(selectedItemId: String, now: Instant = Instant.now()): ProVocabularyFlashFeedback? {
        if (resetPreferences.getString(resetKey, null) != resetGeneration) return null
        val current = session ?: return null
        val card = current.cards.getOrNull(current.index) ?: return null
        if (feedback != null || card.id in current.answeredCardIds) return null
        if (preferences.contains(KEY_PROGRESS)) {
            // Stored entries replace in-memory ones with the same id, because the right side of
            // the map plus wins. This picks up progress written by another instance of the same
            // track.
            progress = runCatching { (progress + readProgress()).toMutableMap() }.getOrElse { return null }
        }
        val isCorrect = selectedItemId == card.itemId
        val previousProgress = progress[card.itemId]
        // A reinforcement card, or a card for an item already missed in this session, is scored as
        // relearning by the SRS update.
        val relearnsAfterError = card.reinforcement || card.itemId in current.wrongItemIds
        progress[card.itemId] = ProVocabularyFlashSrs.answer(
            old = previousProgress,
            itemId = card.itemId,
            mode = card.mode,
            correct = isCorrect,
            reinforcement = relearnsAfterError,
            now = now,
        )
        current.answeredCardIds += card.id
        if (isCorrect) current.correctCardIds += card.id else {
            current.wrongItemIds += card.itemId
            // The answer time in milliseconds serves as the seed, so the relearning card's options
            // depend on when the answer was given.
            reinsertWrong(current, card, now.toEpochMilli())
        }
        feedback = ProVocabularyFlashFeedback(isCorrect, selectedItemId, card.itemId)
        // The feedback is copied into the session so that saveSession can persist it.
        current.pendingFeedback = feedback
        saveProgress()
        saveSession()
        return feedback
    }

    /**
     * Returns true only when the last card has been passed. In that case the stored session is
     * removed, but the in-memory session object stays in place. Without pending feedback, nothing
     * happens.
     */
    fun advance(): Boolean {
        val current = session ?: return false
        if (feedback == null) return false
        current.index += 1
        current.pendingFeedback = null
        feedback = null
        val finished = current.index >= current.cards.size
        if (finished) preferences.edit().remove(KEY_SESSION).apply() else saveSession()
        return finished
    }

    /**
     * Discards the session only; the recorded progress is kept.
     */
    fun finish() {
        session = null
        feedback = null
        preferences.edit().remove(KEY_SESSION).apply()
    }

    /**
     * Adds at most one relearning card per item per session. It is skipped when the lesson already
     * has 20 cards or fewer than 3 cards follow the current one. Example: index 5 of 12 cards
     * leaves 6, so the card is inserted at index 9.
     */
    private fun reinsertWrong(
        current: ProVocabularyFlashSession,
        original: ProVocabularyFlashCard,
        seed: Long,
    ) {
        if (
            current.cards.size >= MAXIMUM_LESSON_CARDS ||
            original.itemId in current.reinforcedItemIds ||
            current.cards.size - current.index - 1 < 3
        ) {
            return
        }
        val item = itemById[original.itemId] ?: return
        val relearning = buildCard(
            item = item,
            flashMode = current.mode,
            source = allItems,
            reinforcement = true,
            seed = seed,
            excluding = original.mode,
        ) ?: return
        current.cards.add(minOf(current.cards.size, current.index + 4), relearning)
        current.reinforcedItemIds += original.itemId
    }

    /**
     * Returns null when no question mode fits or fewer than three distractors qualify, and callers
     * then skip the item.
     */
    private fun buildCard(
        item: ProVocabularyFlashItem,
        flashMode: ProVocabularyFlashMode,
        source: List<ProVocabularyFlashItem>,
        reinforcement: Boolean,
        seed: Long,
        excluding: ProVocabularyQuestionMode? = null,
        preferSensoryOpening: Boolean = false,
    ): ProVocabularyFlashCard? {
        val record = progress[item.id]
        val weighted = weightedModes(item, flashMode, record?.masteryLevel ?: 0)
        // The excluded mode is removed unless it is the only distinct mode, so a single-mode item
        // still gets a card.
        val restricted = weighted.filter { it != excluding || weighted.distinct().size == 1 }
        val namePreferred = restricted.filter {
            it == ProVocabularyQuestionMode.IMAGE_TO_ITALIAN ||
                it == ProVocabularyQuestionMode.ITALIAN_TO_IMAGE ||
                it == ProVocabularyQuestionMode.AUDIO_TO_ITALIAN
        }
        val sensoryPreferred = restricted.filter {
            it != ProVocabularyQuestionMode.ITALIAN_TO_CHINESE
        }
        // For the SMART opening, image and audio naming modes come first, then anything except
        // ITALIAN_TO_CHINESE, and otherwise the full pool.
        val modePool = when {
            preferSensoryOpening && namePreferred.isNotEmpty() -> namePreferred
            preferSensoryOpening && sensoryPreferred.isNotEmpty() -> sensoryPreferred
            else -> restricted
        }
        // Repeating modes by weight makes heavier modes more likely. Example: 4 IMAGE_TO_ITALIAN
        // entries followed by 5 ITALIAN_TO_CHINESE entries, with a hash value of 13, give 13 mod 9
        // = 4, which selects ITALIAN_TO_CHINESE. An empty pool yields null.
        val questionMode = modePool.getOrNull(
            (deterministicOrder(item.id, seed) % modePool.size.coerceAtLeast(1)).toInt(),
        ) ?: return null
        // A candidate whose normalized Italian matches the answer or one of its aliases would be a
        // second correct option, so it is excluded.
        val blockedAnswers = buildSet {
            add(item.normalizedItalian)
            addAll(item.aliases)
        }
        // Candidates must share the distractor group, support the question mode, and differ in
        // Chinese text. For image modes they must also use a different image.
        val candidates = source
            .filter { candidate ->
                candidate.id != item.id &&
                    candidate.distractorGroup == item.distractorGroup &&
                    questionMode in candidate.modes &&
                    candidate.normalizedItalian !in blockedAnswers &&
                    candidate.chinese != item.chinese &&
                    (!questionMode.usesImages || candidate.imageAsset != item.imageAsset)
            }
            .sortedBy { deterministicOrder(it.id, seed) }
        val distractors = ProVocabularyOptionIdentity.uniqueDistractors(item, questionMode, candidates)
            .take(3)
        if (distractors.size < 3) return null
        // Sorting with seed + 31 places the correct option independently of the distractor order.
        // isNew reflects progress at the moment the card is built.
        return ProVocabularyFlashCard(
            itemId = item.id,
            mode = questionMode,
            optionIds = (listOf(item.id) + distractors.map { it.id }).sortedBy { deterministicOrder(it, seed + 31) },
            isNew = item.id !in progress,
            reinforcement = reinforcement,
        )
    }

    /**
     * Each available mode appears as many times as its weight for the given level.
     */
    private fun weightedModes(
        item: ProVocabularyFlashItem,
        flashMode: ProVocabularyFlashMode,
        level: Int,
    ): List<ProVocabularyQuestionMode> {
        return availableModes(item, flashMode).flatMap { mode ->
            List(weight(mode, level)) { mode }
        }
    }

    /**
     * Narrows the item's own modes to the family that the lesson mode allows, and drops audio
     * while audio is unavailable.
     */
    private fun availableModes(
        item: ProVocabularyFlashItem,
        mode: ProVocabularyFlashMode,
    ): Set<ProVocabularyQuestionMode> {
        val allowed = when (mode) {
            ProVocabularyFlashMode.NEW, ProVocabularyFlashMode.REVIEW,
            ProVocabularyFlashMode.SMART, ProVocabularyFlashMode.WRONG -> ProVocabularyQuestionMode.entries.toSet()
            ProVocabularyFlashMode.IMAGE -> setOf(
                ProVocabularyQuestionMode.IMAGE_TO_ITALIAN,
                ProVocabularyQuestionMode.ITALIAN_TO_IMAGE,
            )
            ProVocabularyFlashMode.TRANSLATION -> setOf(
                ProVocabularyQuestionMode.CHINESE_TO_ITALIAN,
                ProVocabularyQuestionMode.ITALIAN_TO_CHINESE,
            )
            ProVocabularyFlashMode.LISTENING -> setOf(ProVocabularyQuestionMode.AUDIO_TO_ITALIAN)
        }
        return item.modes.intersect(
            if (audioAvailable) allowed else allowed - ProVocabularyQuestionMode.AUDIO_TO_ITALIAN,
        )
    }

    /**
     * Levels 0–1 favour ITALIAN_TO_CHINESE (5), levels 2–3 favour CHINESE_TO_ITALIAN (5), and
     * levels 4 and above favour AUDIO_TO_ITALIAN (5).
     */
    private fun weight(mode: ProVocabularyQuestionMode, level: Int): Int {
        return when {
            level <= 1 -> when (mode) {
                ProVocabularyQuestionMode.IMAGE_TO_ITALIAN -> 4
                ProVocabularyQuestionMode.AUDIO_TO_ITALIAN -> 3
                ProVocabularyQuestionMode.ITALIAN_TO_CHINESE -> 5
                else -> 2
            }
            level <= 3 -> when (mode) {
                ProVocabularyQuestionMode.ITALIAN_TO_IMAGE,
                ProVocabularyQuestionMode.AUDIO_TO_ITALIAN,
                -> 4
                ProVocabularyQuestionMode.IMAGE_TO_ITALIAN -> 2
                ProVocabularyQuestionMode.CHINESE_TO_ITALIAN -> 5
                else -> 1
            }
            else -> when (mode) {
                ProVocabularyQuestionMode.AUDIO_TO_ITALIAN -> 5
                ProVocabularyQuestionMode.ITALIAN_TO_IMAGE -> 4
                ProVocabularyQuestionMode.ITALIAN_TO_CHINESE -> 1
                else -> 2
            }
        }
    }

    /**
     * Example: a due record at level 2 with 1 lapse and 3 wrong answers scores 10000 + 250 + 300 +
     * 240 = 10790. An unseen weak item scores 2000 + 1500 = 3500, so due items always rank above
     * unseen ones.
     */
    private fun score(item: ProVocabularyFlashItem, weak: Set<String>): Int {
        val record = progress[item.id]
        var value = if (record == null) 2_000 else 0
        if (record?.let(ProVocabularyFlashSrs::isDue) == true) value += 10_000
        if (record != null) {
            value += record.lapseCount * 250 + record.wrongCount * 100 + (5 - record.masteryLevel) * 80
        }
        if (item.normalizedItalian in weak || item.aliases.any(weak::contains)) value += 1_500
        return value
    }

    // Reorders items so that consecutive entries avoid sharing a category where possible.
    private fun diversify(items: List<ProVocabularyFlashItem>): List<ProVocabularyFlashItem> {
        val pending = items.toMutableList()
        val ordered = mutableListOf<ProVocabularyFlashItem>()
        while (pending.isNotEmpty()) {
            val previous = ordered.lastOrNull()?.category
            // Takes the first pending item whose category differs from the last one placed, or the
            // first item if none differs. Example: A, A, B becomes A, B, A.
            val next = pending.indexOfFirst { it.category != previous }.takeIf { it >= 0 } ?: 0
            ordered += pending.removeAt(next)
        }
        return ordered
    }

    /**
     * Masking the sign bit keeps the result non-negative, so the modulo in buildCard always gives
     * a valid index. Example: a hash of -1 with seed 0 gives Long.MAX_VALUE.
     */
    internal fun deterministicOrder(value: String, seed: Long): Long = (value.hashCode().toLong() xor seed) and Long.MAX_VALUE

    private fun loadProgress(): Map<String, ProVocabularyFlashProgress> = runCatching {
        readProgress()
    }.getOrDefault(emptyMap())

    /**
     * Throws on malformed JSON or an unparseable lastDay. Missing numbers read as 0 and a missing
     * updated value as EPOCH. Unknown mode names are dropped.
     */
    private fun readProgress(): Map<String, ProVocabularyFlashProgress> {
        val root = JSONObject(preferences.getString(KEY_PROGRESS, "{}").orEmpty())
        return buildMap {
            val keys = root.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = root.getJSONObject(key)
                put(
                    key,
                    ProVocabularyFlashProgress(
                        itemId = key,
                        masteryLevel = value.optInt("level"),
                        correctCount = value.optInt("correct"),
                        wrongCount = value.optInt("wrong"),
                        lapseCount = value.optInt("lapse"),
                        recoveryCount = value.optInt("recovery"),
                        successfulDayCount = value.optInt("days"),
                        correctModes = stringSet(value, "modes").mapNotNull {
                            runCatching { ProVocabularyQuestionMode.valueOf(it) }.getOrNull()
                        }.toSet(),
                        lastSuccessDate = value.optString("lastDay").takeIf(String::isNotBlank)?.let(LocalDate::parse),
                        nextReviewAt = value.optLong("next").takeIf { it > 0 }?.let(Instant::ofEpochMilli),
                        lastAnswerCorrect = if (value.has("lastCorrect")) value.optBoolean("lastCorrect") else null,
                        lastDueReviewWasCorrect = value.optBoolean("dueCorrect"),
                        updatedAt = Instant.ofEpochMilli(value.optLong("updated")),
                    ),
                )
            }
        }
    }

    /**
     * Builds the JSON from memory, then keeps each stored entry whose timestamp is newer. Entries
     * missing from memory compare against Instant.MIN, so they are always kept. If the stored data
     * cannot be read, nothing is written.
     */
    private fun saveProgress() {
        if (resetPreferences.getString(resetKey, null) != resetGeneration) return
        val root = JSONObject()
        progress.forEach { (id, record) ->
            root.put(
                id,
                JSONObject().apply {
                    put("level", record.masteryLevel)
                    put("correct", record.correctCount)
                    put("wrong", record.wrongCount)
                    put("lapse", record.lapseCount)
                    put("recovery", record.recoveryCount)
                    put("days", record.successfulDayCount)
                    put("modes", JSONArray(record.correctModes.map { it.name }))
                    // An empty string stands for no date; readProgress treats a blank value as
                    // null.
                    put("lastDay", record.lastSuccessDate?.toString().orEmpty())
                    put("next", record.nextReviewAt?.toEpochMilli() ?: 0L)
                    // The key is left out when the value is null, so a later read restores null.
                    record.lastAnswerCorrect?.let { put("lastCorrect", it) }
                    put("dueCorrect", record.lastDueReviewWasCorrect)
                    put("updated", record.updatedAt.toEpochMilli())
                },
            )
        }
        // Keep entries that were stored more recently than the in-memory copy.
        runCatching(::readProgress).getOrNull()
            ?.forEach { (id, persisted) ->
                val local = progress[id]
                if (persisted.updatedAt > (local?.updatedAt ?: Instant.MIN)) {
                    root.put(id, JSONObject(preferences.getString(KEY_PROGRESS, "{}").orEmpty()).getJSONObject(id))
                }
            }
            ?: return
        preferences.edit().putString(KEY_PROGRESS, root.toString()).apply()
    }

    /**
     * Returns null when nothing is stored, or the data is malformed, invalid, from another content
     * version, or has an out-of-range index. When every remaining card is already answered, it
     * also deletes the stored session.
     */
    private fun loadSession(): ProVocabularyFlashSession? = runCatching {
        val root = JSONObject(preferences.getString(KEY_SESSION, null) ?: return null)
        val cardsArray = root.getJSONArray("cards")
        val cards = buildList {
            for (index in 0 until cardsArray.length()) {
                val obj = cardsArray.getJSONObject(index)
                add(
                    ProVocabularyFlashCard(
                        id = obj.getString("id"),
                        itemId = obj.getString("item"),
                        mode = ProVocabularyQuestionMode.valueOf(obj.getString("mode")),
                        optionIds = stringList(obj, "options"),
                        isNew = obj.optBoolean("new"),
                        reinforcement = obj.optBoolean("reinforcement"),
                    ),
                )
            }
        }
        if (cards.isEmpty()) return null
        // Every card needs four distinct known items as options, one of which is its answer.
        val optionsAreValid = cards.all { card ->
            itemById.containsKey(card.itemId) &&
                card.optionIds.size == 4 &&
                card.optionIds.distinct().size == 4 &&
                card.optionIds.contains(card.itemId) &&
                card.optionIds.all(itemById::containsKey)
        }
        if (!optionsAreValid) return null
        val restoredVersion = root.optString("version")
        // The session must come from the same content version as the first loaded item.
        if (restoredVersion != allItems.firstOrNull()?.contentVersion) return null
        val restoredIndex = root.optInt("index").takeIf { it in cards.indices } ?: return null
        val feedbackObject = root.optJSONObject("feedback")
        val pendingFeedback = feedbackObject?.let {
            ProVocabularyFlashFeedback(
                correct = it.optBoolean("correct"),
                selectedItemId = it.optString("selected"),
                correctItemId = it.optString("answer"),
            )
        }
        ProVocabularyFlashSession(
            mode = ProVocabularyFlashMode.valueOf(root.getString("mode")),
            contentVersion = root.getString("version"),
            cards = cards.toMutableList(),
            index = restoredIndex,
            answeredCardIds = stringSet(root, "answered").toMutableSet(),
            correctCardIds = stringSet(root, "correct").toMutableSet(),
            wrongItemIds = stringSet(root, "wrong").toMutableSet(),
            reinforcedItemIds = stringSet(root, "reinforced").toMutableSet(),
            pendingFeedback = pendingFeedback,
        ).also { restored ->
            if (restored.pendingFeedback != null && restored.cards[restored.index].id != feedbackObject?.optString("card")) {
                restored.pendingFeedback = null
            }
            // Skip cards that were already answered without pending feedback.
            while (restored.pendingFeedback == null &&
                restored.cards.getOrNull(restored.index)?.id in restored.answeredCardIds
            ) {
                restored.index += 1
            }
            if (restored.index >= restored.cards.size) {
                preferences.edit().remove(KEY_SESSION).apply()
                return null
            }
        }
    }.getOrNull()

    private fun saveSession() {
        if (resetPreferences.getString(resetKey, null) != resetGeneration) return
        // Also saves feedback so that a restart between answer and advance restores it.
        val current = session ?: return
        val root = JSONObject()
        root.put("mode", current.mode.name)
        root.put("version", current.contentVersion)
        root.put("index", current.index)
        root.put("answered", JSONArray(current.answeredCardIds.toList()))
        root.put("correct", JSONArray(current.correctCardIds.toList()))
        root.put("wrong", JSONArray(current.wrongItemIds.toList()))
        root.put("reinforced", JSONArray(current.reinforcedItemIds.toList()))
        current.pendingFeedback?.let { pending ->
            val currentCard = current.cards.getOrNull(current.index)
            root.put(
                "feedback",
                JSONObject().apply {
                    // The card id lets loadSession check that the feedback belongs to the restored
                    // index.
                    put("card", currentCard?.id.orEmpty())
                    put("correct", pending.correct)
                    put("selected", pending.selectedItemId)
                    put("answer", pending.correctItemId)
                },
            )
        }
        root.put(
            "cards",
            JSONArray(
                current.cards.map { card ->
                    JSONObject().apply {
                        put("id", card.id)
                        put("item", card.itemId)
                        put("mode", card.mode.name)
                        put("options", JSONArray(card.optionIds))
                        put("new", card.isNew)
                        put("reinforcement", card.reinforcement)
                    }
                },
            ),
        )
        preferences.edit().putString(KEY_SESSION, root.toString()).apply()
    }

    private fun stringSet(obj: JSONObject, key: String): Set<String> = stringList(obj, key).toSet()
    /**
     * A missing array yields an empty list.
     */
    private fun stringList(obj: JSONObject, key: String): List<String> {
        val array = obj.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).map(array::optString)
    }

    companion object {
        private const val KEY_PROGRESS = "progress_v1"
        private const val KEY_SESSION = "session_v1"
        /**
         * start aims for 10 cards before reinforcement, takes at most 5 new items in its second
         * step, and never keeps more than 20 cards.
         */
        private const val DEFAULT_LESSON_COUNT = 10
        private const val DEFAULT_NEW_COUNT = 5
        private const val MAXIMUM_LESSON_CARDS = 20
        /**
         * Lowercases with Italian rules, decomposes, strips combining marks, turns each run of
         * other characters into a space, and trims. Example: "Caffè!" becomes "caffe".
         */
        fun normalize(value: String): String = Normalizer.normalize(
            value.lowercase(Locale.ITALIAN),
            Normalizer.Form.NFD,
        )
            .replace(Regex("\\p{M}+"), "")
            .replace(Regex("[^a-z0-9]+"), " ")
            .trim()
    }
}
