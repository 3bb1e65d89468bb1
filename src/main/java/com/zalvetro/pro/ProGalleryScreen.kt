/*
 * Keeps the learning images a learner may see for the current track and shows them in one lazy
 * column, either as a list or as one opened picture. galleryImages keeps an image only when
 * isLearnerVisible is true and it either names no tracks or names at least one track in
 * learningTracks(track). The screen holds only the id of the opened picture and looks it up again
 * in the filtered list on each composition. Back first closes an open picture and only then calls
 * onBack.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The pictures of learning-images/manifest.v1.json shown to learners of this goal. */
internal fun galleryImages(images: List<ProLearningImage>, track: ProTrack): List<ProLearningImage> =
    images.filter { image -> image.isLearnerVisible() && (image.tracks.isEmpty() || image.tracks.any { it in learningTracks(track) }) }

/** Vehicle and part pictures: a list by title, and one picture opened with its names and note. */
@Composable
internal fun ProGalleryScreen(images: List<ProLearningImage>, track: ProTrack, onBack: () -> Unit) {
    // Recomputed on every composition, so the list follows any change to images or track.
    val shown = galleryImages(images, track)
    // The id survives recreation; keying on track.name starts a new track with nothing opened.
    val openId = rememberSaveable(track.name) { mutableStateOf<String?>(null) }
    // An id that matches no shown image gives null, so the list is shown instead of a blank detail
    // view.
    val opened = shown.firstOrNull { it.id == openId.value }
    // Shared by the system back handler and the on-screen button so both behave alike.
    val back = { if (openId.value != null) openId.value = null else onBack() }
    BackHandler(onBack = back)
    LazyColumn(Modifier.fillMaxSize().background(appBackground), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { TextButton(onClick = back) { ProChineseText("←  返回") } }
        if (opened != null) {
            item { ProAssetImage(opened.file, opened.titleZh, Modifier.fillMaxWidth().height(260.dp).clip(RoundedCornerShape(22.dp))) }
            item { ProChineseText(opened.titleZh, color = deepBlue, fontSize = 24.sp, fontWeight = FontWeight.Black) }
            item { ProChineseText(opened.titleIt, color = textBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            item { ProChineseText(opened.noteZh, fontSize = 15.sp) }
            if (opened.keywordsIt.isNotEmpty()) item { ProChineseText("意大利语关键词：${opened.keywordsIt.joinToString(" · ")}", color = profileSecondary, fontSize = 13.sp) }
            // Ends the builder early, so the heading and list are not added while a picture is
            // open.
            return@LazyColumn
        }
        item { ProChineseText("车辆与部件识别", color = deepBlue, fontSize = 24.sp, fontWeight = FontWeight.Black) }
        if (shown.isEmpty()) item { ProChineseText("当前驾照暂无可看的图片。", color = profileSecondary) }
        // Items are keyed by id, so each shown image needs a distinct id.
        items(shown.size, key = { shown[it].id }) { index ->
            val image = shown[index]
            // Setting the id makes the next composition take the opened branch above.
            Surface(onClick = { openId.value = image.id }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The list row uses the preview file; the opened view uses the full file.
                    ProAssetImage(image.previewFile(), image.titleZh, Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)))
                    Column(Modifier.padding(start = 12.dp)) {
                        ProChineseText(image.titleZh, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        ProChineseText(image.titleIt, color = profileSecondary, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
