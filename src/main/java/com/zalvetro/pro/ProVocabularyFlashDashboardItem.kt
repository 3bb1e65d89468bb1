/*
 * Builds a vertical menu of flash-card practice modes inside a lazy list item, and each row's
 * click hands its ProVocabularyFlashMode to the onStart callback. Which rows appear depends on the
 * repository's image assets and on speechReady. The smart, translation and wrong-word rows always
 * show, so the menu has three to five rows.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.ImageSearch
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class ProVocabularyFlashDashboardItem(
	private val onStart: (ProVocabularyFlashMode) -> Unit,
	private val repository: ProVocabularyFlashRepository,
	private val speechReady: Boolean,
) {
	@Composable
	fun LazyItemScope.Content() {
		// Rows keep a fixed order: smart, image, translation, listening, wrong. A hidden row
		// leaves no extra gap, because the 10dp spacing applies only between rows that are
		// present.
		Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
			FlashModeRow(Icons.Rounded.CheckCircle, "智能综合", "系统自动安排今天最需要练的词", primaryBlue) { onStart(ProVocabularyFlashMode.SMART) }
			// The image mode is only offered when at least four distinct pictures exist.
			if (repository.allItems.mapNotNull { it.imageAsset }.distinct().size >= 4) { FlashModeRow(Icons.Rounded.ImageSearch, "图词互认", "看图认词，也看词选图", Color(0xFF08AFA8)) { onStart(ProVocabularyFlashMode.IMAGE) } }
			FlashModeRow(Icons.Rounded.Translate, "中意互选", "中文和意大利语双向回想", Color(0xFFFF9800)) { onStart(ProVocabularyFlashMode.TRANSLATION) }
			// When speechReady is false the listening row is left out, so LISTENING cannot be
			// started from this menu.
			if (speechReady) FlashModeRow(Icons.Rounded.Headphones, "听音辨词", "听到发音就能认出来", Color(0xFF168DE2)) { onStart(ProVocabularyFlashMode.LISTENING) }
			FlashModeRow(Icons.Rounded.History, "错词复习", "只练答错、快忘和到期的词", Color(0xFFE74655)) { onStart(ProVocabularyFlashMode.WRONG) }
		}
	}
}
