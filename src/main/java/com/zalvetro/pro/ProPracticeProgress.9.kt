package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.util.UUID
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Upper bound on events sent in one upload; the rest stay pending for later syncs.
 */
private const val pendingNativeLimit = 100

class ProPracticeProgress internal constructor(
    private val learningContext: Context,
    private val prefs: SharedPreferences
) {
    private var syncing = false

    // Registers this device, pulls remote resets and metadata, pushes pending local events,
    // pages through remote changes and finally reports the sync state.
    suspend fun synchronize(
        account: ProDirectAccount,
        questions: List<ProQuestion>,
        profiles: List<ProExamProfile>
    ) {
        val context = learningContext as? ProLearningContext ?: return
        val owner = context.owner ?: return
        // Skips overlapping runs, debug accounts, and accounts that are not the context's owner.
        if (syncing || account.userID != owner || account.isDebugAccount()) return
        seedLegacyForSync(questions, profiles)
        val pending = JSONArray(
            prefs.getString(
                "native.events",
                "[]"
            )
        )
        // Answer events without "correct" get it recomputed from the question's answer. A null
        // "selected" counts as incorrect, and questions not in the list are left as they are.
        repeat(pending.length()) { index ->
            val event = pending.getJSONObject(index)
            val payload = event.getJSONObject("payload")
            if (payload.optString("kind") == "answer" && !payload.has("correct")) {
                val question = questions.firstOrNull { it.id == payload.optString("questionId") }
                if (question != null) {
                    payload.put(
                        "correct",
                        !payload.isNull("selected") && payload.getBoolean("selected") ==
                                question.answer
                    )
                }
            }
        }
        // This runs before syncing is set, so a failed commit throws without leaving the flag
        // stuck on.
        if (!prefs.edit().putString("native.events", pending.toString()).commit()) error("Check failed.")
        ProPracticeMetadataSync.seed(learningContext)
        // Set only after the local rewrite succeeds; the finally block always clears it, including
        // on early returns.
        syncing = true
        try {
            val directory =
                (learningContext as ProLearningContext).getSharedPreferences("pro_install", 0)
            val installationKey = "installation.$owner"
            // One installation ID per owner, created on first sync and reused afterwards.
            val installationID = directory.getString(installationKey, null) ?: UUID.randomUUID()
                .toString()
                .also { directory.edit().putString(installationKey, it).commit() }
            val deviceID = Settings.Secure.getString(
                (learningContext as ProLearningContext).contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val device = JSONObject()
                .put("installationId", installationID)
                .put("platform", "android_china")
                .put("appVersion", "1.3.1")
                .put("deviceProof", "android-id:$deviceID")
            val registered = account.api("/api/devices/register", device)
            val deviceIdentifier = registered.getString("deviceId")
            // The account can change while the call is suspended. Returning here keeps one owner's
            // results out of another's data; the same check follows each network call.
            if (account.userID != owner) return
            captureStudyToolsForSync()
            val after = prefs.getString("native.cursor", "0")
            val page = account.api("/api/sync/native?after=$after&metadata=1")
            if (account.userID != owner) return
            captureStudyToolsForSync()
            val remoteGoalResetAvailable = page.optInt("goalResetVersion") == 1
            if (remoteGoalResetAvailable) {
                val resets = page.optJSONArray("resets") ?: JSONArray()
                repeat(resets.length()) { index ->
                    ProLearningResetMarker.decode(resets.getJSONObject(index).toString())?.let {
                        applyLearningReset(it, false, questions, profiles)
                    }
                }
            }
            val studyToolAvailable = page.optInt("studyToolVersion") == 1
            val chatAvailable = page.optInt("chatVersion") == 1
            val guideAvailable = page.optInt("guideVersion") == 1
            val metadataAvailable = page.optInt("practiceMetadataVersion") == 1
            // The first time the server reports practice metadata, the cursor returns to "0" so
            // earlier remote changes are pulled again with it. The flag keeps this to once.
            if (metadataAvailable && !prefs.getBoolean("native.practice.read.v1", false) &&
                !prefs.edit().putString(
                    "native.cursor", "0"
                ).putBoolean("native.practice.read.v1", true).commit()
            ) error("Check failed.")
            // Same one-time cursor reset for guide data.
            if (guideAvailable && !prefs.getBoolean("native.guide.read.v1", false) &&
                !prefs.edit().putString("native.cursor", "0")
                    .putBoolean("native.guide.read.v1", true).commit()
            ) error("Check failed.")
            captureStudyToolsForSync()
            val stored = JSONArray(prefs.getString("native.events", "[]"))
            val events = buildList {
                repeat(stored.length()) { index ->
                    val item = stored.getJSONObject(index)
                    // Only pending events the server reports it can handle are uploaded. Tool,
                    // chat, guide, metadata and goal-reset events stay pending until the matching
                    // version flag is 1.
                    if (item.optBoolean("pending") && (
                                studyToolAvailable ||
                                        item.getJSONObject("payload").optString("kind") != "tool"
                                ) &&
                        (chatAvailable || item.getJSONObject("payload").optString("kind") != "chat") &&
                        (guideAvailable || ProStudyToolSync.envelope(item.getJSONObject("payload"))
                            ?.optString("tool") != "guide_field") &&
                        (metadataAvailable || !ProPracticeMetadataSync.isPayload(item.getJSONObject("payload"))) &&
                        (remoteGoalResetAvailable || ProLearningResetMarker.decode(
                            prefs.getString(
                                ProLearningResetMarker.key(item.getJSONObject("payload").optString("goal")),
                                null
                            )
                        ) == null)
                    ) add(item)
                }
            }.sortedWith(ProPracticeMetadataSync.ordering).take(pendingNativeLimit)
            val batch = JSONArray(events)
            if (batch.length() > 0) {
                val body = JSONObject().put("deviceId", deviceIdentifier).put("events", batch)
                val result = account.api("/api/sync/native", body)
                if (account.userID != owner) return
                val acceptedIDs = result.getJSONArray("acceptedEventIds")
                val acceptedSet = buildSet {
                    repeat(acceptedIDs.length()) { add(acceptedIDs.getString(it)) }
                }
                // Reads the stored list again rather than reusing the batch. Accepted events stop
                // being pending. Rejected ones also stop being pending but keep their reason, so
                // they are not resent.
                val saved = JSONArray(prefs.getString("native.events", "[]"))
                repeat(saved.length()) { index ->
                    val item = saved.getJSONObject(index)
                    if (item.getString("id") in acceptedSet) item.put("pending", false)
                }
                val rejected = result.optJSONArray("rejectedEvents") ?: JSONArray()
                repeat(rejected.length()) { index ->
                    val rejectedItem = rejected.getJSONObject(index)
                    repeat(saved.length()) { storedIndex ->
                        val item = saved.getJSONObject(storedIndex)
                        if (item.getString("id") ==
                            rejectedItem.getString("id")
                        ) item.put("pending", false).put(
                            "rejection",
                            rejectedItem.getString("reason")
                        )
                    }
                }
                if (!prefs.edit().putString("native.events", saved.toString()).commit()) error("Check failed.")
            }
            var nextPage = 0
            // Pulls at most 10 pages per sync, reading the stored cursor each round; any remainder
            // waits for the next sync.
            while (nextPage < 10) {
                val remote = account.api(
                    "/api/sync/native?after=${
                        prefs.getString(
                            "native.cursor",
                            "0"
                        )
                    }&guide=1&practiceMetadata=1"
                )
                if (account.userID != owner) return
                captureStudyToolsForSync()
                applyNativePage(remote, questions, profiles)
                if (!remote.optBoolean("hasMore")) break
                nextPage += 1
            }
            val afterStored = JSONArray(
                prefs.getString(
                    "native.events",
                    "[]"
                )
            )
            // Counts rejections across all stored events, including those from earlier syncs.
            val rejectedRemaining = (0 until afterStored.length()).count {
                afterStored.getJSONObject(it).has("rejection")
            }
            val resetRejected = !remoteGoalResetAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && item.getJSONObject("payload").optString("kind") == "reset"
            }
            val toolRejected = !studyToolAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && item.getJSONObject("payload").optString("kind") == "tool"
            }
            val chatRejected = !chatAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && item.getJSONObject("payload").optString("kind") == "chat"
            }
            val guideRejected = !guideAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && ProStudyToolSync.envelope(item.getJSONObject("payload"))
                    ?.optString("tool") == "guide_field"
            }
            val hasPending = (0 until afterStored.length()).any {
                afterStored.getJSONObject(it).optBoolean("pending")
            }
            // The first matching case sets the message: held resets, tools, chat, guide, then
            // rejected records, then anything still pending.
            setSyncMessage(if (resetRejected) "本机重置已保留，重置同步等待服务更新；其他驾照继续同步。" else if (toolRejected) "新增学习工具记录已保留，等待同步服务更新。" else if (chatRejected) "聊天记录已保留，等待同步服务更新；其他学习继续同步。" else if (guideRejected) "报名攻略记录已保留，等待同步服务更新；其他学习继续同步。" else if (rejectedRemaining > 0) "$rejectedRemaining 条旧记录需核对，已保留本机；其他记录继续同步。" else if (hasPending) "仍有记录待同步" else "学习记录已同步")
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of showing a sync
            // failure.
            throw error
        } catch (e: Exception) {
            // Other failures only change the message; unsent events remain stored as pending.
            setSyncMessage("同步暂未完成，本机记录已保留")
        } finally {
            syncing = false
        }
    }

}
