/*
 * Renders the official question image at full width and at most 240 dp tall, or nothing when path
 * is null.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ProOfficialImageItem(path: String?) {
    // The path ?: return exits before ProOfficialQuestionImage is called, so a null path emits no
    // layout.
    ProOfficialQuestionImage(
        imagePath = path ?: return,
        contentDescription = "官方题目图片",
        modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp),
    )
}
