/*
 * Shows a small text link that opens the terms page with an ACTION_VIEW intent. The launch is
 * wrapped in runCatching, so if it throws, a short toast is shown instead of a crash.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

internal class TermsButton(
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The lambda is remembered against scope and context and is rebuilt only when one of them
        // changes.
        val onClick: () -> Unit = remember(scope, context) {
            {
                // startActivity throws ActivityNotFoundException when no app can handle the
                // intent. runCatching sends that failure to onFailure.
                runCatching {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/terms")))
                }.onFailure {
                    ProChineseToast.makeText(
                        context,
                        "\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
        TextButton(onClick = onClick) {
            ProChineseText("用户协议", color = primaryBlue, fontSize = 12.sp)
        }
    }
}
