/*
 * Renders the privacy and data section inside a column. It shows sync status, export, legacy
 * import, the deletion explanation and the privacy policy, plus logout and cloud deletion when the
 * account is signed in. The caller owns every MutableState passed in. This class reads two of them
 * to decide what appears, and its click handlers only set flags to true, leaving any dialog or
 * flow to whoever reads those states. Every action row receives account.busy, so all of them share
 * one busy state.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProMembershipSurfaceContent(
    private val account: ProDirectAccount,
    private val context: Context,
    private val dataStatusDelegate: MutableState<Boolean>,
    private val legacyAvailableDelegate: MutableState<Boolean>,
    private val importLegacyDelegate: MutableState<Boolean>,
    private val importMessageDelegate: MutableState<String>,
    private val deletingDelegate: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        ProChineseText("隐私与数据", color = textBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
        ProMembershipInfoRow("本地学习记录", "游客和不同账号的练习、错题、收藏与考试记录分别保留。", Icons.Rounded.PhoneAndroid)
        // Only raises the flag; no status is loaded here.
        ProMembershipAccountAction(
            "离线、同步与备份",
            "题库已内置，查看真实同步边界",
            Icons.Rounded.CloudDone,
            busy = account.busy,
        ) { dataStatusDelegate.value = true }
        ProMembershipAccountAction(
            "导出本机学习记录",
            "保留当前账号和各驾照记录",
            Icons.Rounded.Share,
            busy = account.busy,
        ) {
            // Each click builds a fresh ProPracticeProgress from the context and shares its
            // exported text as a JSON-typed send intent through a system chooser.
            val exportIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_TEXT, ProPracticeProgress(context).exportLocalProgress())
            }
            context.startActivity(Intent.createChooser(exportIntent, "导出本机学习记录"))
        }
        // Shown only while the caller reports legacy records on this device; clicking does not
        // import anything, it only sets the import flag.
        if (legacyAvailableDelegate.value) {
            ProMembershipAccountAction(
                "导入这台设备的旧版记录",
                "由你确认归属，原记录仍保留",
                Icons.Rounded.Restore,
                busy = account.busy,
            ) { importLegacyDelegate.value = true }
        }
        // Blank or whitespace-only messages are hidden, so resetting the state to an empty string
        // removes the notice.
        if (importMessageDelegate.value.isNotBlank()) {
            ProChineseText(
                importMessageDelegate.value,
                color = ProfileSecondary,
                fontSize = 13.sp,
            )
        }
        ProMembershipAccountAction(
            "账号与数据删除说明",
            "无法打开 App 时也可以查看说明",
            Icons.Rounded.PrivacyTip,
            busy = account.busy,
        ) {
            // Opens an external web page through ACTION_VIEW rather than an in-app screen.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://driving-app.example/account-data"),
                ),
            )
        }
        ProMembershipWebLink("隐私政策", "privacy")
        // Logout and deletion appear only for a signed-in account.
        if (account.signedIn) {
            ProMembershipAccountAction(
                "退出登录",
                "学习记录仍属于原账号，不会删除",
                Icons.AutoMirrored.Rounded.Logout,
                busy = account.busy,
                color = errorRed,
            ) { account.logout() }
            // Logout runs immediately on click, whereas deletion only sets deletingDelegate and
            // leaves confirmation to whoever reads it.
            ProMembershipAccountAction(
                "删除云端账号",
                "永久删除需再次确认，本机记录保留",
                Icons.Rounded.DeleteForever,
                busy = account.busy,
                color = errorRed,
            ) { deletingDelegate.value = true }
        }
    }
}
