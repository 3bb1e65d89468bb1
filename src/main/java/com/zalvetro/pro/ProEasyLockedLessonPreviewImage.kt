/*
 * Builds a lazy-list item showing a lesson image's preview asset, with its titleZh used as the
 * accessibility description.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * The image fills the width at a fixed 200 dp height and is clipped to 22 dp rounded corners;
 * which asset loads depends on previewFile().
 */
internal fun ProEasyLockedLessonPreviewImage(
    image: ProLearningImage
): @Composable LazyItemScope.() -> Unit = {
    ProAssetImage(
        path = image.previewFile(),
        contentDescription = image.titleZh,
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(RoundedCornerShape(22.dp))
    )
}
