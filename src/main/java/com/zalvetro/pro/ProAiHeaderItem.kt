/*
 * Shows the header card as a list item, turning the shared selected-image URI into a boolean so
 * the header recomposes whenever a picture is picked or cleared.
 */
package com.zalvetro.pro

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// AI 教师头部 Item：显示头部卡片，并告诉它当前是否已选择图片。
internal class ProAiHeaderItem(
    private val selectedUriState: MutableState<Uri?>
) {

    @Composable
    fun LazyItemScope.Content() {
        // 只把是否选了图片传给 Header。
        val hasSelectedImage = selectedUriState.value != null
        AIHeader(hasSelectedImage = hasSelectedImage)
    }
}
