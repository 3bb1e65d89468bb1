/*
 * Turns JSON files bundled in the app's assets into the Pro models: questions, learning bundles
 * (lessons, question anchors, classroom corrections, easy topics), learning images and exam
 * profiles. Each public loader reads an asset fully as text and walks its JSON arrays row by row.
 * Rows whose track code names no ProTrack constant are dropped instead of failing. Private helpers
 * at the end handle optional text, nullable booleans and explanation objects the same way for
 * every decoder. Only cap explanations and easy topics fall back to empty on failure, and only cap
 * explanations are cached; the other loaders let IO and JSON exceptions reach the caller.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton object whose only mutable state is the cap-explanation cache, read and written only
 * inside the synchronized capExplanations.
 */
object ProContentLoader {
    /**
     * Null until the first capExplanations call and never cleared afterwards, so whatever that
     * call produced, even the empty fallback, is returned for the rest of the process.
     */
    private var capExplanationCache: ProCapExplanationCatalog? = null

    /**
     * Synchronizing on the object means concurrent first callers decode the asset once and all
     * receive the same catalog instance.
     */
    @Synchronized
    internal fun capExplanations(context: Context): ProCapExplanationCatalog {
        // Fast path: after the first call the asset is never reopened.
        capExplanationCache?.let { return it }
        // runCatching catches any failure here, whether a missing asset, a read error or an
        // exception thrown by decode, and replaces it with an empty catalog.
        val decoded = runCatching {
            ProCapExplanationCatalog.decode(
                context.assets.open("cap-explanations.v1.json").bufferedReader().use { it.readText() }
            )
        }.getOrElse { ProCapExplanationCatalog(emptyList()) }
        // The fallback is cached too, so a missing or broken asset is not retried on later calls.
        capExplanationCache = decoded
        return decoded
    }

    /**
     * Reads the question bank; a missing "questions" array gives an empty list, while malformed
     * JSON or a missing asset throws.
     */
    fun load(context: Context, assetName: String): List<ProQuestion> {
        val root = JSONObject(context.assets.open(assetName).bufferedReader().use { it.readText() })
        val rows = root.optJSONArray("questions") ?: JSONArray()
        return buildList {
            for (index in 0 until rows.length()) {
                // getJSONObject throws if an element of "questions" is not an object, which aborts
                // the whole load.
                val row = rows.getJSONObject(index)
                val tracks = buildList {
                    val values = row.optJSONArray("track_codes") ?: JSONArray()
                    for (trackIndex in 0 until values.length()) {
                        // valueOf needs the exact constant name, and runCatching turns its failure
                        // on an unknown code into null, so that code is skipped while the others
                        // in the same array are kept.
                        val track = runCatching { ProTrack.valueOf(values.getString(trackIndex)) }.getOrNull()
                        if (track != null) add(track)
                    }
                }
                // A question with no recognized track is dropped entirely, so a row whose
                // track_codes holds only unknown names never appears in the result.
                if (tracks.isEmpty()) continue
                // The id is required, and getString throws when it is missing. The same id is also
                // used as officialNumber. italian falls back to an empty string and source_version
                // to "unknown" when absent.
                val id = row.getString("id")
                add(
                    ProQuestion(
                        id = id,
                        officialNumber = id,
                        tracks = tracks,
                        italian = row.optString("italian"),
                        chinese = row.optionalText("translation_zh"),
                        explanation = row.optJSONObject("explanation")?.parseExplanation(),
                        answer = row.getBoolean("answer"),
                        sourceVersion = row.optString("source_version", "unknown"),
                        imagePath = row.optionalText("image_path"),
                    ),
                )
            }
        }
    }

    /**
     * The main learning asset must parse, and its failures propagate; the easy-topics asset is
     * read separately from a fixed name.
     */
    fun loadLearning(context: Context, assetName: String): ProLearningBundle {
        val bundle = decodeLearning(context.assets.open(assetName).bufferedReader().use { it.readText() })
        // Easy-learn topics are optional; a missing or broken asset yields no topics.
        val easyTopics = runCatching {
            decodeEasyTopics(
                context.assets.open("easy-learn-topics.v1.json").bufferedReader().use { it.readText() }
            )
        }.getOrElse { emptyList() }
        // decodeLearning builds the bundle without easy topics, so they are attached here by copy.
        return bundle.copy(easyTopics = easyTopics)
    }

    /**
     * Decodes three top-level arrays, each optional and empty when absent. Lessons and anchors
     * with unknown track codes are skipped. Corrections are skipped when their explanation is
     * missing or unusable. Required fields that are absent throw and abort the whole decode.
     */
    internal fun decodeLearning(raw: String): ProLearningBundle {
        val root = JSONObject(raw)
        val lessonRows = root.optJSONArray("lessons") ?: JSONArray()
        val lessons = buildList {
            for (index in 0 until lessonRows.length()) {
                val row = lessonRows.getJSONObject(index)
                // An unrecognized trackCode skips the whole lesson, including its sections and
                // segments.
                val track = runCatching { ProTrack.valueOf(row.getString("trackCode")) }.getOrNull() ?: continue
                val rawSegments = row.optJSONArray("bilingualSegments") ?: JSONArray()
                // Reviewed only when there is at least one segment and every segment is human-reviewed.
                val reviewed = rawSegments.length() > 0 && (0 until rawSegments.length())
                    .all { rawSegments.getJSONObject(it).optBoolean("humanReviewed") }
                // headingZh, bodyZh and checkpointZh are required for every section; image path
                // and source question id are optional.
                val sections = buildList {
                    val rows = row.optJSONArray("sections") ?: JSONArray()
                    for (sectionIndex in 0 until rows.length()) {
                        val section = rows.getJSONObject(sectionIndex)
                        add(
                            ProLessonSection(
                                headingZh = section.getString("headingZh"),
                                bodyZh = section.getString("bodyZh"),
                                checkpointZh = section.getString("checkpointZh"),
                                imagePath = section.optionalText("imagePath"),
                                sourceQuestionId = section.optionalText("sourceQuestionId"),
                            ),
                        )
                    }
                }
                val segments = buildList {
                    for (segmentIndex in 0 until rawSegments.length()) {
                        // This row is the segment object and shadows the outer lesson row inside
                        // this loop; the lesson row is visible again after the loop ends.
                        val row = rawSegments.getJSONObject(segmentIndex)
                        add(
                            ProBilingualSegment(
                                italian = row.getString("italian"),
                                chineseDraft = row.getString("chineseDraft"),
                                humanReviewed = row.optBoolean("humanReviewed"),
                                questionId = row.optionalText("questionId"),
                                questionSignature = row.optionalText("questionSignature"),
                            ),
                        )
                    }
                }
                // Each keyword entry must be an object. An entry whose italian text is missing or
                // blank is skipped, and the kept text is trimmed.
                val keywords = buildList {
                    val rawKeywords = row.optJSONArray("italianKeywords") ?: JSONArray()
                    for (keywordIndex in 0 until rawKeywords.length()) {
                        rawKeywords.getJSONObject(keywordIndex).optionalText("italian")?.let(::add)
                    }
                }
                // Stays null when the lesson has no practiceQuestionAnchors key, which is kept
                // distinct from an empty list when the key is present but holds no valid anchors.
                val practiceAnchors = row.optJSONArray("practiceQuestionAnchors")?.let { rows ->
                    buildList {
                        for (anchorIndex in 0 until rows.length()) {
                            // decodeLessonAnchor returns null for an unknown track, so such
                            // anchors are left out of the list.
                            decodeLessonAnchor(rows.getJSONObject(anchorIndex))?.let(::add)
                        }
                    }
                }
                // estimatedMinutes is 0 when absent. introZh and summaryZh are empty strings when
                // absent, and humanReviewed comes from the all-segments check above.
                add(
                    ProLesson(
                        id = row.getString("lessonId"),
                        track = track,
                        titleZh = row.getString("titleZh"),
                        titleIt = row.getString("titleIt"),
                        objectiveZh = row.getString("objectiveZh"),
                        estimatedMinutes = row.optInt("estimatedStudyMinutes"),
                        introZh = row.optString("introZh"),
                        sections = sections,
                        bilingual = segments,
                        humanReviewed = reviewed,
                        italianKeywords = keywords,
                        summaryZh = row.optString("summaryZh"),
                        learningPath = row.optionalText("learningPath"),
                        practiceQuestionAnchors = practiceAnchors,
                    ),
                )
            }
        }
        // Top-level anchors are built with the same field mapping as decodeLessonAnchor, written
        // inline here. Rows with an unknown trackCode are skipped.
        val anchorRows = root.optJSONArray("questionAnchors") ?: JSONArray()
        val anchors = buildList {
            for (index in 0 until anchorRows.length()) {
                val row = anchorRows.getJSONObject(index)
                val track = runCatching { ProTrack.valueOf(row.getString("trackCode")) }.getOrNull() ?: continue
                add(
                    ProQuestionLessonAnchor(
                        officialQuestionId = row.getString("officialQuestionId"),
                        lessonId = row.optionalText("lessonId"),
                        track = track,
                        questionType = row.optionalText("questionType"),
                        officialAnswer = row.optNullableBoolean("officialAnswer"),
                        correctOptionKey = row.optionalText("correctOptionKey"),
                        stableQuestionRef = row.optionalText("stableQuestionRef"),
                        source = row.optJSONObject("source")?.let { source ->
                            ProLessonQuestionSource(
                                key = source.optionalText("key"),
                                version = source.optionalText("version"),
                                excerptIt = source.optionalText("excerptIt"),
                                excerptSha256 = source.optionalText("excerptSha256"),
                            )
                        },
                    ),
                )
            }
        }
        // Corrections link a classroom question to a Chinese text and an explanation.
        val correctionRows = root.optJSONArray("questionCorrections") ?: JSONArray()
        val corrections = buildList {
            for (index in 0 until correctionRows.length()) {
                val row = correctionRows.getJSONObject(index)
                // sourceQuestion and its trackCodes are read before the explanation check, so a
                // row lacking them throws even if it would otherwise have been skipped.
                val source = row.getJSONObject("sourceQuestion")
                val tracks = source.getJSONArray("trackCodes")
                // parseExplanation returns null when the short answer or rule is blank, so the row
                // is skipped in that case as well as when the explanation object is absent.
                val explanation = row.optJSONObject("explanation")?.parseExplanation() ?: continue
                add(
                    ProClassroomQuestionCorrection(
                        sourceQuestion = ProClassroomQuestionSource(
                            id = source.getString("id"),
                            italian = source.getString("italian"),
                            sourceVersion = source.getString("sourceVersion"),
                            trackCodes = List(tracks.length()) { tracks.getString(it) },
                            answer = source.getBoolean("answer"),
                        ),
                        chinese = row.getString("chinese"),
                        explanation = explanation,
                    ),
                )
            }
        }
        return ProLearningBundle(lessons, anchors, corrections)
    }


    /**
     * Delegates to loadLearning, so it also reads the easy-topics asset even though only the
     * lessons are returned.
     */
    fun loadLessons(context: Context, assetName: String): List<ProLesson> =
        loadLearning(context, assetName).lessons

    fun loadLearningImages(context: Context, assetName: String): List<ProLearningImage> =
        decodeLearningImages(context.assets.open(assetName).bufferedReader().use { it.readText() })

    /**
     * Decodes the "assets" array of image metadata. Unknown track names are skipped, but the image
     * itself is kept even when none of its tracks is recognized.
     */
    internal fun decodeLearningImages(raw: String): List<ProLearningImage> {
        val root = JSONObject(raw)
        val rows = root.optJSONArray("assets") ?: JSONArray()
        return buildList {
            for (index in 0 until rows.length()) {
                val row = rows.getJSONObject(index)
                val tracks = buildList {
                    val values = row.optJSONArray("tracks") ?: JSONArray()
                    for (trackIndex in 0 until values.length()) {
                        val track = runCatching { ProTrack.valueOf(values.getString(trackIndex)) }.getOrNull()
                        if (track != null) add(track)
                    }
                }
                val lessonIds = buildList {
                    val values = row.optJSONArray("lessonIds") ?: JSONArray()
                    // Lesson ids and keywords are copied as plain strings, with no check that they
                    // match loaded lessons.
                    for (lessonIndex in 0 until values.length()) add(values.getString(lessonIndex))
                }
                val keywords = buildList {
                    val values = row.optJSONArray("keywordsIt") ?: JSONArray()
                    for (keywordIndex in 0 until values.length()) add(values.getString(keywordIndex))
                }
                val questionRefs = buildList {
                    val values = row.optJSONArray("questionRefs") ?: JSONArray()
                    for (refIndex in 0 until values.length()) {
                        val ref = values.getJSONObject(refIndex)
                        // optionTexts stays null when the key is absent and becomes a list,
                        // possibly empty, when it is present.
                        val optionTexts = ref.optJSONArray("optionTexts")?.let { option ->
                            buildList {
                                for (optionIndex in 0 until option.length()) add(option.getString(optionIndex))
                            }
                        }
                        // id, italian and sourceVersion are required. The answer and the correct
                        // option key are optional, and either may be null.
                        add(
                            ProLearningImageQuestionRef(
                                id = ref.getString("id"),
                                italian = ref.getString("italian"),
                                sourceVersion = ref.getString("sourceVersion"),
                                answer = ref.optNullableBoolean("answer"),
                                correctOptionKey = ref.optionalText("correctOptionKey"),
                                optionTexts = optionTexts,
                            ),
                        )
                    }
                }
                add(
                    ProLearningImage(
                        id = row.getString("id"),
                        file = row.getString("file"),
                        thumbnailFile = row.optionalText("thumbnailFile"),
                        titleZh = row.getString("titleZh"),
                        titleIt = row.getString("titleIt"),
                        tracks = tracks,
                        category = row.getString("category"),
                        noteZh = row.getString("noteZh"),
                        lessonIds = lessonIds,
                        keywordsIt = keywords,
                        sha256 = row.getString("sha256"),
                        rightsStatus = row.getString("rightsStatus"),
                        reviewStatus = row.getString("reviewStatus"),
                        questionRefs = questionRefs,
                    ),
                )
            }
        }
    }


    /**
     * Strict decoder: require throws IllegalArgumentException unless schemaVersion is exactly 1,
     * and every field is required. Because loadLearning wraps this call in runCatching, one bad
     * topic discards all topics, not just that row.
     */
    internal fun decodeEasyTopics(raw: String): List<ProEasyTopic> {
        val root = JSONObject(raw)
        require(root.getInt("schemaVersion") == 1)
        val rows = root.getJSONArray("topics")
        return List(rows.length()) { index ->
            val row = rows.getJSONObject(index)
            val lessonIds = row.getJSONArray("lessonIds")
            ProEasyTopic(
                id = row.getString("id"),
                titleZh = row.getString("titleZh"),
                subtitleZh = row.getString("subtitleZh"),
                icon = row.getString("icon"),
                lessonIds = List(lessonIds.length()) { lessonIds.getString(it) }.toSet(),
            )
        }
    }

    /**
     * Reads exam profiles; a missing "profiles" array gives an empty list, while a missing asset
     * or malformed JSON throws.
     */
    fun loadExamProfiles(context: Context, assetName: String): List<ProExamProfile> {
        val root = JSONObject(context.assets.open(assetName).bufferedReader().use { it.readText() })
        val rows = root.optJSONArray("profiles") ?: JSONArray()
        return buildList {
            for (index in 0 until rows.length()) {
                val row = rows.getJSONObject(index)
                val tracks = buildList {
                    val values = row.optJSONArray("targetTracks") ?: JSONArray()
                    for (trackIndex in 0 until values.length()) {
                        val track = runCatching { ProTrack.valueOf(values.getString(trackIndex)) }.getOrNull()
                        if (track != null) add(track)
                    }
                }
                val parts = buildList {
                    val values = row.optJSONArray("parts") ?: JSONArray()
                    for (partIndex in 0 until values.length()) {
                        val part = values.getJSONObject(partIndex)
                        // A part with an unknown track is skipped, but count is required and
                        // throws when absent for a part with a known track.
                        val track = runCatching { ProTrack.valueOf(part.getString("track")) }.getOrNull() ?: continue
                        add(ProExamPart(track, part.getInt("count")))
                    }
                }
                // allowBackNavigation and enabled default to false when absent; every other scalar
                // field here is required.
                add(
                    ProExamProfile(
                        id = row.getString("id"),
                        profileKey = row.getString("profileKey"),
                        displayNameZh = row.getString("displayNameZh"),
                        targetTracks = tracks,
                        questionCount = row.getInt("questionCount"),
                        durationSeconds = row.getInt("durationSeconds"),
                        maxErrors = row.getInt("maxErrors"),
                        parts = parts,
                        allowBackNavigation = row.optBoolean("allowBackNavigation"),
                        effectiveFrom = row.getString("effectiveFrom"),
                        sourceLocator = row.getString("sourceLocator"),
                        sourceSha256 = row.getString("sourceSha256"),
                        sourceNote = row.getString("sourceNote"),
                        version = row.getInt("version"),
                        enabled = row.optBoolean("enabled"),
                        verificationStatus = row.getString("verificationStatus"),
                    ),
                )
            }
        }
    }

    /**
     * Returns null instead of throwing when trackCode is not a ProTrack constant.
     * officialQuestionId is still required and throws when missing.
     */
    private fun decodeLessonAnchor(row: JSONObject): ProQuestionLessonAnchor? {
        val track = runCatching { ProTrack.valueOf(row.getString("trackCode")) }.getOrNull() ?: return null
        return ProQuestionLessonAnchor(
            officialQuestionId = row.getString("officialQuestionId"),
            lessonId = row.optionalText("lessonId"),
            track = track,
            questionType = row.optionalText("questionType"),
            officialAnswer = row.optNullableBoolean("officialAnswer"),
            correctOptionKey = row.optionalText("correctOptionKey"),
            stableQuestionRef = row.optionalText("stableQuestionRef"),
            source = row.optJSONObject("source")?.let { source ->
                ProLessonQuestionSource(
                    key = source.optionalText("key"),
                    version = source.optionalText("version"),
                    excerptIt = source.optionalText("excerptIt"),
                    excerptSha256 = source.optionalText("excerptSha256"),
                )
            },
        )
    }

    /**
     * Builds an explanation only when both a short answer and a rule are non-blank; otherwise
     * returns null, which callers treat as no explanation. For example,
     * {"shortAnswer":"Sì","rule":"  "} yields null because the rule is blank.
     */
    private fun JSONObject.parseExplanation(): ProExplanation? {
        // short_answer is tried first through optionalText; if it is absent, null or only
        // whitespace, shortAnswer is read with optString, which gives an untrimmed string or ""
        // when missing.
        val short = optionalText("short_answer") ?: optString("shortAnswer")
        val rule = optString("rule")
        if (short.isNullOrBlank() || rule.isBlank()) return null
        val traps = buildList {
            val values = optJSONArray("traps") ?: JSONArray()
            for (index in 0 until values.length()) {
                // Non-object entries are skipped, and a trap is kept only when kind, cue and
                // explanation are all non-blank.
                val row = values.optJSONObject(index) ?: continue
                val kind = row.optString("kind")
                val cue = row.optString("cue")
                val explanation = row.optString("explanation")
                if (kind.isNotBlank() && cue.isNotBlank() && explanation.isNotBlank()) {
                    add(ProExplanationTrap(kind, cue, explanation))
                }
            }
        }
        val comparisons = buildList {
            val values = optJSONArray("comparisons") ?: JSONArray()
            for (index in 0 until values.length()) {
                // Non-object entries are skipped, and a comparison is kept only when both concepts
                // and the difference are non-blank.
                val row = values.optJSONObject(index) ?: continue
                val a = row.optString("conceptA")
                val b = row.optString("conceptB")
                val difference = row.optString("difference")
                if (a.isNotBlank() && b.isNotBlank() && difference.isNotBlank()) {
                    add(ProExplanationComparison(a, b, difference))
                }
            }
        }
        // Arguments are positional, so their order must match ProExplanation's parameter order:
        // short, rule, traps, correction, mnemonic, comparisons.
        return ProExplanation(
            short,
            rule,
            traps,
            optionalText("correction"),
            optionalText("mnemonic"),
            comparisons,
        )
    }

    /**
     * Returns null for an absent key, a JSON null or whitespace-only text, and otherwise the
     * trimmed value. For example, "  foo " becomes "foo" and "   " becomes null.
     */
    private fun JSONObject.optionalText(name: String): String? =
        if (isNull(name)) null else optString(name).trim().ifEmpty { null }

    /**
     * Gives null when the key is absent or JSON null; otherwise getBoolean is used, which throws
     * if the value cannot be read as a boolean.
     */
    private fun JSONObject.optNullableBoolean(name: String): Boolean? =
        if (has(name) && !isNull(name)) getBoolean(name) else null
}
