/*
 * Asks the updater for a release manifest and turns the outcome into a user notice, with busy true
 * for the whole call. A null manifest means no new release.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal suspend fun checkProUpdate(
    updater: ProApkUpdater,
    busy: MutableState<Boolean>,
    manifest: MutableState<JSONObject?>,
    ready: MutableState<File?>,
    notice: MutableState<String>,
) {
    busy.value = true
    try {
        manifest.value = updater.check()
        // Clears any earlier APK so downloadProUpdate downloads for this manifest instead of
        // reusing a stale file.
        ready.value = null
        notice.value = manifest.value?.let {
            "可更新至 ${it.getString("versionName")}\n${it.optString("releaseNotesZh")}"
        } ?: "当前没有已发布的新测试版。"
    } catch (cancelled: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of showing the failure notice.
        throw cancelled
    } catch (_: Exception) {
        notice.value = "暂时无法安全验证更新，请稍后重试。"
    } finally {
        busy.value = false
    }
}
