/*
 * Copies a WeChat contact ID to the clipboard and confirms it with a toast, and opens the app's
 * store listing. The listing is tried through the store app, then the web page, and a failure
 * toast is shown last.
 */
package com.zalvetro.pro

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal object ProSupportActions {
    const val wechat = "wechat_demo01"
    const val contactValue = "微信 $wechat"
    const val copiedMessage = "微信号已复制：$wechat"
    /**
     * Copies only the bare ID, not the prefixed contactValue text.
     */
    fun copyContact(context: Context) {
        context.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("微信号", wechat))
        ProChineseToast.makeText(context, copiedMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * By default, open starts the activity and unavailable shows a toast; callers can pass their
     * own. Any Throwable from open moves to the next fallback.
     */
    fun openStoreListing(
        context: Context,
        open: (Intent) -> Unit = { context.startActivity(it) },
        unavailable: () -> Unit = {
            ProChineseToast.makeText(context, "暂时无法打开商店，请稍后重试。", Toast.LENGTH_SHORT).show()
        },
    ) {
        // FLAG_ACTIVITY_NEW_TASK lets these start when context is not an Activity.
        val marketIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.zalvetro.pro"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val browserIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=com.zalvetro.pro"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Falls back to the web listing when no store app handles the market link.
        try {
            open(marketIntent)
        } catch (_: Throwable) {
            try {
                open(browserIntent)
            } catch (_: Throwable) {
                unavailable()
            }
        }
    }
}
