package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The selected reason chip's ink and the unselected chips' fill of the question report.
val primaryBlueDark = Color(0xFF0847C2)
val profileSoft = Color(0xFFF0F3F8)

/** The back arrow of the support pages' header. */
@Composable
internal fun ProBackArrowIcon(modifier: Modifier, tint: Color) {
    ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", modifier, tint)
}

/** The about page's first cards: the app and its version, what it does, and what it does not promise. */
@Composable
internal fun LazyItemScope.ProSupportAboutHeader(track: ProTrack) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        with(ProSupportInfoItem(track)) { invoke() }
        with(ProSupportPurposeCard) { invoke() }
        with(ProSupportNoGuaranteeCard) { invoke() }
    }
}

/** The privacy page's notice: sign-in, local records, what leaves the device, the full policy and the terms. */
@Composable
internal fun LazyItemScope.ProSupportPrivacyNotice(context: Context) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        with(ProSupportPrivacyIntro) { invoke() }
        with(ProSupportLocalRecordsCard) { invoke() }
        with(ProSupportDataSharingCard) { invoke() }
        with(ProSupportAccountDeletionCard) { invoke() }
        with(ProSupportPrivacyPolicyLink) { invoke() }
        TermsButton(context)(this@ProSupportPrivacyNotice)
    }
}

/** A card saying a list is empty, and how it fills. */
@Composable
internal fun EmptyQuestionSet(title: String, text: String) {
    Surface(shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText(title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
            ProChineseText(text, color = profileSecondary, fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}

/** The report button's sending state. */
@Composable
internal fun ProSupportProgressIcon() {
    CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
}

/** The label of a feedback record's remove button. */
@Composable
internal fun RowScope.ProSupportOpenLabel() {
    ProChineseText("删除记录", color = profileSecondary, fontWeight = FontWeight.Bold)
}

/**
 * The settings row to the question-feedback records of this goal, with their count; it follows the
 * record store while shown.
 */
@Composable
internal fun ProSettingsFeedbackRecordLink(track: ProTrack, onClick: () -> Unit) {
    val context = LocalContext.current
    val revision = remember { mutableIntStateOf(0) }
    DisposableEffect(context) {
        val prefs = context.getSharedPreferences("pro_content_feedback", Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> revision.intValue++ }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        ProSettingsFeedbackRecordLinkDisposable(prefs, listener)
    }
    val count = remember(context, track, revision.intValue) { ProFeedbackStore.load(context, track).size }
    ProProfileSettingsLink("题目反馈记录", if (count == 0) "暂无记录" else "$count 条", Icons.Rounded.Flag, onClick = onClick)
}
