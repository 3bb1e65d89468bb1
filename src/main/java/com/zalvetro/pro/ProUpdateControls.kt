/*
 * Offers a beta update check, a download-and-install step and a link to the store page. The
 * remembered states are shared with checkProUpdate and downloadProUpdate, which run in this
 * composable's coroutine scope. The download button appears only once manifest holds a value, so a
 * check has to come first.
 */
package com.zalvetro.pro

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The beta update check and install (checkProUpdate / downloadProUpdate), or the store page. */
@Composable
internal fun ProUpdateControls() {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val scope = rememberCoroutineScope()
    // Rebuilt when the context or the signed-in account changes, so a new account gets its own
    // ProApkUpdater.
    val updater = remember(context, account) { ProApkUpdater(context, account) }
    // Both update buttons are disabled while busy is true.
    val busy = remember { mutableStateOf(false) }
    val manifest = remember { mutableStateOf<JSONObject?>(null) }
    val ready = remember { mutableStateOf<File?>(null) }
    val notice = remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(enabled = !busy.value, onClick = { scope.launch { checkProUpdate(updater, busy, manifest, ready, notice) } }) {
            ProChineseText("检查测试版更新")
        }
        if (manifest.value != null) {
            Button(enabled = !busy.value, onClick = { scope.launch { downloadProUpdate(updater, busy, manifest, ready, notice) } }) {
                ProChineseText("下载并安装")
            }
        }
        OutlinedButton(onClick = {
            try {
                // Opens the market page for this package; if no app on the device handles that
                // link, the exception is caught and the click does nothing.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
            } catch (e: ActivityNotFoundException) {
            }
        }) { GooglePlayUpdateLabel() }
        // A blank notice shows no text line at all.
        if (notice.value.isNotBlank()) ProChineseText(notice.value)
    }
}
