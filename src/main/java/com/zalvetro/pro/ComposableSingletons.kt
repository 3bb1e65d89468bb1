/*
 * Keeps composable lambdas as fields of nested objects, so each one is built once when its object
 * loads and the same instance is reused. The button labels are fixed Chinese strings shown through
 * ProChineseText, and the icons are a 16dp check mark.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    object ProWeChatQrKt {
        /**
         * Refers to ProWeChatQrLambda1 instead of an inline block, so its content is defined
         * elsewhere.
         */
        val lambda1: @Composable RowScope.() -> Unit = ProWeChatQrLambda1
        /**
         * The RowScope receiver fits these labels into row-shaped slots such as button content.
         */
        val lambda2: @Composable RowScope.() -> Unit = {
            ProChineseText("保存二维码")
        }
        val lambda3: @Composable RowScope.() -> Unit = {
            ProChineseText("打开微信")
        }
        val lambda4: @Composable RowScope.() -> Unit = {
            ProChineseText("我已付款，检查解锁")
        }
        val lambda5: @Composable RowScope.() -> Unit = {
            ProChineseText("取消未付款订单，重新选择")
        }
        val lambda6: @Composable RowScope.() -> Unit = {
            ProChineseText("稍后再检查")
        }
    }

    object StudyToolsKt {
        /**
         * A null contentDescription marks the check as decorative, so accessibility services skip
         * it. lambda18 and lambda19 draw the same icon.
         */
        val lambda1: @Composable () -> Unit = {
            ProChineseIcon(
                Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }
        val lambda18: @Composable () -> Unit = {
            ProChineseIcon(
                Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }
        val lambda19: @Composable () -> Unit = {
            ProChineseIcon(
                Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}
