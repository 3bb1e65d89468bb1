package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable fun ProExamStat(title: String, value: String, icon: ImageVector, modifier: Modifier) {
    // With the fixed 150.dp height, SpaceBetween pins the icon to the top and the value and title
    // to the bottom.
    Column(modifier.height(150.dp).background(cardBackground, RoundedCornerShape(22.dp)).border(1.dp, cardBorder, RoundedCornerShape(22.dp)).padding(17.dp), Arrangement.SpaceBetween, Alignment.Start) {
        ProChineseIcon(icon, null, Modifier.size(38.dp).background(softBlue, CircleShape).padding(9.dp), primaryBlue)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { ProChineseText(value, color = ProfileText, fontSize = 22.sp, fontWeight = FontWeight.Black); ProChineseText(title, color = ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable fun ProExamTerminal(
    profile: ProExamProfile,
    licenseName: String,
    questions: List<ProQuestion>,
    currentIndex: Int,
    timeLeft: Int,
    answers: Map<String, Boolean>,
    onJump: (Int) -> Unit,
    onAnswer: (String, Boolean) -> Unit,
    onSubmit: () -> Unit,
    onExit: () -> Unit
) {
    // This exam gives true/false answers, so texts stays empty and answerKeys mirrors the Boolean
    // map's keys.
    ProExamTerminalContent(
        licenseName = licenseName,
        allowBackNavigation = profile.allowBackNavigation,
        questions = questions.map { ProExamPrompt(it.id, it.italian, it.imagePath) },
        currentIndex = currentIndex,
        timeLeft = timeLeft,
        answerKeys = answers.keys,
        answers = answers,
        texts = emptyMap(),
        onJump = onJump,
        onAnswer = onAnswer,
        onText = remember { { _: String, _: String -> } },
        onSubmit = onSubmit,
        onExit = onExit
    )
}

@Composable fun ProCapExamTerminal(
    session: ProCapSession,
    timeLeft: Int,
    onJump: (Int) -> Unit,
    onAnswer: (String, String) -> Unit,
    onSubmit: () -> Unit,
    onExit: () -> Unit
) {
    // CAP fills texts from session.answers and leaves answers empty. Back navigation is always
    // allowed here, whatever the profile says.
    ProExamTerminalContent(
        licenseName = "CAP KB",
        allowBackNavigation = true,
        questions = session.questions.map { ProExamPrompt(it.id, it.italian, null, it.options) },
        currentIndex = session.index,
        timeLeft = timeLeft,
        answerKeys = session.answers.keys,
        answers = emptyMap(),
        texts = session.answers,
        onJump = onJump,
        onAnswer = remember { { _: String, _: Boolean -> } },
        onText = onAnswer,
        onSubmit = onSubmit,
        onExit = onExit
    )
}
