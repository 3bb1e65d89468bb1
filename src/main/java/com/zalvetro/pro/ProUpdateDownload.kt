/*
 * Downloads the update APK if none is stored, then hands it to the installer, reporting the result
 * in notice while busy is true.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal suspend fun downloadProUpdate(
    updater: ProApkUpdater,
    busy: MutableState<Boolean>,
    manifest: MutableState<JSONObject?>,
    ready: MutableState<File?>,
    notice: MutableState<String>,
) {
    busy.value = true
    try {
        // Reuses the file in ready from an earlier attempt; otherwise manifest must be set, or the
        // !! throws into the failure notice.
        val apk = ready.value ?: updater.download(manifest.value!!).also {
            ready.value = it
        }
        // When this is false, the notice asks the user to allow installs and tap again, and the
        // stored file is reused then.
        val handedOff = updater.install(apk)
        notice.value = if (handedOff) {
            "请在系统窗口确认安装，原有记录会保留。"
        } else {
            "仅允许本应用安装更新，然后返回这里再次点击安装。"
        }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        notice.value = "安装包校验未通过或下载失败，已停止安装。请保留原应用和记录。"
    } finally {
        busy.value = false
    }
}
