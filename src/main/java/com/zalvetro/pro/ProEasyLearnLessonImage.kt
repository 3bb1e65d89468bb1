/*
 * Draws a lesson picture as a lazy-list item, loaded from the image's file path with its Chinese
 * title as the content description; tapping it sets the imageZoom state to true.
 */
package com.zalvetro.pro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class ProEasyLearnLessonImage(
    private val image: ProLearningImage,
    private val imageZoom: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        ProAssetImage(
            path = image.file,
            contentDescription = image.titleZh,
            modifier = Modifier
                .fillMaxWidth()
                .height(290.dp)
                .clip(RoundedCornerShape(22.dp))
                .clickable { imageZoom.value = true }
        )
    }
}
