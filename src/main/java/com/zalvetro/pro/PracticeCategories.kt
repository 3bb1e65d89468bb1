/*
 * Loads the practice category tree from bundled assets and offers lookups over it. Loading first
 * checks by SHA-256 that the manifest matches the content it was built for, then decodes the
 * nested categories. The other functions flatten that tree, or narrow it to a goal through
 * ProGoalContent.categories.
 */
package com.zalvetro.pro

import android.content.Context
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Depth-first, so each parent comes before its descendants: a tree A{A1,A2},B yields A, A1, A2, B.
 */
fun flattenedPracticeCategories(
    rows: List<ProPracticeCategory>,
): List<ProPracticeCategory> = rows.flatMap { category ->
    listOf(category) + flattenedPracticeCategories(category.subcategories)
}

/**
 * A category with subcategories is replaced by them and one without is kept, before the list goes
 * to ProGoalContent.categories with the goal and ids.
 */
fun practiceCategoryTopics(
    rows: List<ProPracticeCategory>,
    goal: ProTrack,
    ids: Set<String>,
): List<ProPracticeCategory> = ProGoalContent.categories(
    rows.flatMap { category -> category.subcategories.ifEmpty { listOf(category) } },
    goal,
    ids,
)

/**
 * The context must read "category:<id>". Ids are searched at every depth, and the first match's
 * titleZh is returned, otherwise the fallback.
 */
fun practiceCategoryTitle(
    context: String,
    categories: List<ProPracticeCategory>,
    fallback: String?,
): String? = flattenedPracticeCategories(categories)
    .firstOrNull { "category:${it.id}" == context }
    ?.titleZh
    ?: fallback

/** Each of these questions' official category title, over the goal's categories; a question in several keeps the last one's. */
internal fun practiceCategoryTitles(context: Context, track: ProTrack, questionIds: Set<String>): Map<String, String> =
    ProGoalContent.categories(loadPracticeCategories(context), track, questionIds)
        .flatMap { category -> category.questionIds.map { it to category.titleZh } }.toMap()

fun loadPracticeCategories(context: Context): List<ProPracticeCategory> {
    val manifest = JSONObject(context.assets.open("question-categories.v1.json").bufferedReader().use { it.readText() })
    val content = context.assets.open("content.v1.json").use { it.readBytes() }
    val actualContentHash = MessageDigest.getInstance("SHA-256").digest(content)
        .joinToString("") { "%02x".format(it) }
    // Throws IllegalArgumentException unless the schema is 1 and the lowercase-hex digest of
    // content.v1.json equals the manifest's.
    require(manifest.getInt("schemaVersion") == 1 &&
        manifest.getString("contentSha256") == actualContentHash
    ) {
        "题库分类版本不一致"
    }
    // The CAP asset is read and checked only when the manifest records its hash.
    if (manifest.has("capContentSha256")) {
        val capContent = context.assets.open("cap-kb.v1.json").use { it.readBytes() }
        val capHash = MessageDigest.getInstance("SHA-256").digest(capContent)
            .joinToString("") { "%02x".format(it) }
        require(capHash == manifest.getString("capContentSha256")) { "CAP 分类版本不一致" }
    }
    // Main categories come first, then any CAP categories.
    return decodePracticeCategories(manifest.getJSONArray("categories")) +
        (manifest.optJSONArray("capCategories")?.let(::decodePracticeCategories) ?: emptyList())
}

/**
 * A missing required field throws JSONException and a blank iconKey becomes null. Repeated
 * question ids collapse, and an unknown track code makes ProTrack.valueOf throw.
 */
fun decodePracticeCategories(categories: JSONArray): List<ProPracticeCategory> = List(categories.length()) { index ->
    val entry = categories.getJSONObject(index)
    val questionIds = entry.getJSONArray("questionIds")
    val trackCodes = entry.getJSONArray("trackCodes")
    ProPracticeCategory(
        entry.getString("id"),
        entry.getString("titleZh"),
        entry.getString("titleIt"),
        entry.getString("themeTitle"),
        entry.getInt("position"),
        List(questionIds.length()) { questionIds.getString(it) }.toSet(),
        List(trackCodes.length()) { trackCodes.getString(it) }
            .map(ProTrack::valueOf)
            .toSet(),
        entry.optString("iconKey").takeIf(String::isNotBlank),
        entry.optJSONArray("subcategories")?.let(::decodePracticeCategories) ?: emptyList(),
    )
}
