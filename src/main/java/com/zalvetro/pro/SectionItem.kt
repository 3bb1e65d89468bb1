/*
 * Indexed lazy-list item that renders one lesson section: an optional picture, then its heading,
 * body and checkpoint through CourseSection. Tapping the picture writes its path into the
 * sectionPicture MutableState shared with the caller, so the caller observes which picture was
 * chosen.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

class SectionItem(private val items: List<ProLessonSection>, private val sectionPicture: MutableState<String?>) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the list lookup throws.
        val section = items[index]
        val imagePath = section.imagePath
        // Sections without an imagePath skip the picture and show text only.
        if (imagePath != null) {
            val displayModifier = Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(20.dp)).background(cardBackground)
            // Tapping the picture opens it enlarged
            val onPictureClick = remember(sectionPicture, imagePath) { { sectionPicture.value = imagePath } }
            ProAssetImage(path = imagePath, contentDescription = "放大原题图", modifier = displayModifier.clickable(onClick = onPictureClick))
        }
        CourseSection(section.headingZh, section.bodyZh, checkpoint = section.checkpointZh)
    }
}
