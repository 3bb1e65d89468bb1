package com.zalvetro.pro

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun currentSpeech(state: MutableState<TextToSpeech?>): TextToSpeech? = state.value

internal fun isSpeechReady(state: MutableState<Boolean>): Boolean = state.value

private fun setSpeechReady(state: MutableState<Boolean>, ready: Boolean) {
    state.value = ready
}

private fun terminalTextOf(state: MutableState<String>): String = state.value

private fun startTerminalSession(
    activity: Activity?,
    context: Context,
    speechReady: MutableState<Boolean>,
    speech: MutableState<TextToSpeech?>,
    screenOnDispose: DisposableEffectScope
): DisposableEffectResult {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    // Initialisation is asynchronous. speechReady changes only when this callback runs, and any
    // status other than SUCCESS leaves it false.
    val tts = TextToSpeech(context) { status ->
        setSpeechReady(speechReady, status == TextToSpeech.SUCCESS)
    }
    // The engine is published before it is ready, so callers must also check isSpeechReady.
    speech.value = tts
    // Teardown releases the engine that this call created. stop() comes before shutdown(), and the
    // shared state is set back to null so currentSpeech never hands out a shut-down engine.
    return screenOnDispose.onDispose {
        tts.stop()
        tts.shutdown()
        speech.value = null
        // UNSPECIFIED returns orientation control to the system instead of keeping the landscape
        // lock.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

// Going back before the current page is only allowed when allowGoingBack is set.
internal fun proExamTerminalContentJump(
    correctedPrompts: List<ProExamPrompt>,
    allowGoingBack: Boolean,
    currentPageIndex: Int,
    selectPage: (Int) -> Unit,
    targetPage: Int
) {
    // Out-of-range targets are ignored silently. With an empty list, every jump is ignored.
    if (targetPage < 0 || targetPage >= correctedPrompts.size) return
    if (!allowGoingBack && targetPage < currentPageIndex) return
    selectPage(targetPage)
}

private fun advancePage(
    pageIndex: Int,
    correctedPrompts: List<ProExamPrompt>,
    finish: () -> Unit,
    allowGoingBack: Boolean,
    selectPage: (Int) -> Unit
) {
    // A forward step is never blocked by allowGoingBack. On the last page, or with no prompts
    // (lastIndex is -1), this finishes instead.
    if (pageIndex < correctedPrompts.lastIndex) {
        proExamTerminalContentJump(correctedPrompts, allowGoingBack, pageIndex, selectPage, pageIndex + 1)
    } else {
        finish()
    }
}

@Composable
private fun ExamTerminalHeader(
    pageIndex: Int,
    pageCount: Int,
    answered: Int,
    sheetTitle: String,
    openToc: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(32.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        ProChineseText("考Patente Pro", Modifier.background(Color.White, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 3.dp), Color.Black, 14.sp, fontWeight = FontWeight.Black)
        Column(Modifier.padding(start = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ProChineseText("模拟考", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold, lineHeight = 13.sp)
            ProChineseText(sheetTitle, color = Color.Black.copy(alpha = 0.55f), fontSize = 8.5.sp, lineHeight = 11.sp, maxLines = 1)
        }
        // The weighted spacer pushes the answered count, table-of-contents button and page label
        // to the right edge.
        Spacer(Modifier.weight(1f))
        ProChineseText("已答 $answered / $pageCount", color = Color.Black.copy(alpha = 0.58f), fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
        Surface(
            onClick = openToc,
            modifier = Modifier.padding(start = 8.dp),
            shape = RoundedCornerShape(4.dp),
            color = Color.White.copy(alpha = 0.92f)
        ) {
            Icon(Icons.AutoMirrored.Outlined.MenuBook, "模拟考刷题目录", tint = Color.Black, modifier = Modifier.padding(3.dp).size(18.dp))
        }
        // The page index is zero-based, so index 0 of 20 shows "Scheda 1 / 20".
        ProChineseText("Scheda ${pageIndex + 1} / $pageCount", modifier = Modifier.padding(start = 8.dp), color = Color.Black.copy(alpha = 0.58f), fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
    }
}
