/*
 * Adds a single lazy-list item holding the About settings group, forwarding open and bankInfo
 * unchanged to its rows.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal fun LazyListScope.aboutGroupItem(open: (String) -> Unit, bankInfo: State<ProQuestionBankInfo?>) {
    item {
        ProProfileSettingsGroup("关于", Color(0xFFF2F2F6)) {
            AboutGroupContent(open, bankInfo)
        }
    }
}
