/*
 * Runs a contrast-pair study flow. A pair list screen is shown first, and once it hands back a
 * filtered question list, a practice view is drawn on top of it. That practice view needs lesson
 * content and an image manifest, which are loaded on the IO dispatcher. While they load a spinner
 * is shown, and if loading fails a message with a back button appears. Clearing the pair selection
 * from either layer removes the overlay and shows the list again.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun ProContrastStudyHost(
    questions: List<ProQuestion>,
    goal: ProTrack,
    onBack: () -> Unit,
    initialExamId: String? = null
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val progressStore = remember(context) { ProPracticeProgress(context) }
    var pairResult by remember { mutableStateOf<List<ProQuestion>?>(null) }
    var learningBundle by remember { mutableStateOf<ProLearningBundle?>(null) }
    var learningImages by remember { mutableStateOf<List<ProLearningImage>>(emptyList()) }
    var learningLoadFailed by remember { mutableStateOf(false) }
    var practiceResetNonce by remember { mutableIntStateOf(0) }
    // All remember calls sit above this early return. Their state is therefore still held while
    // the account is inactive and is reused once it becomes active.
    if (!account.active) {
        ProDirectMembership(onBack = onBack)
        return
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // The snapshot is read again on every recomposition of this block. The key resets the pair
        // screen's own state when the goal or context changes.
        key(goal, context) {
            val snapshot = progressStore.snapshot(goal)
            ProContrastPairScreen(
                questions = questions,
                savedIds = snapshot.wrongIds,
                initialExamId = initialExamId,
                track = goal,
                onBack = onBack,
                onStartSimilarPractice = { _, pairFilteredQuestions ->
                    pairResult = pairFilteredQuestions
                }
            )
        }
        // The overlay exists only while a pair selection is set. It is declared after the pair
        // screen in the same Box, so it draws over it.
        pairResult?.let { pairQuestions ->
            LaunchedEffect(pairQuestions) {
                val loaded = withContext(Dispatchers.IO) {
                    // Both loads share one runCatching, so state changes only if both succeed. If
                    // either throws, the earlier bundle and images stay and only the failure flag
                    // is set.
                    runCatching {
                        ProContentLoader.loadLearning(context, "lessons.v1.json") to
                            ProContentLoader.loadLearningImages(context, "learning-images/manifest.v1.json")
                    }
                }
                loaded.onSuccess { (bundle, images) ->
                    learningBundle = bundle
                    learningImages = images
                    learningLoadFailed = false
                }.onFailure {
                    learningLoadFailed = true
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(appBackground)
                    .systemBarsPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                val bundle = learningBundle
                // The bundle is checked before the failure flag, so a bundle from an earlier
                // successful load is shown even while a reload is running.
                if (bundle != null) {
                    // onRunAgain increments the nonce, which hands the practice view a new
                    // resetNonce value.
                    ProContrastOriginalPractice(
                        questions = questions,
                        learningBundle = bundle,
                        learningImages = learningImages,
                        track = goal,
                        progressStore = progressStore,
                        resetNonce = practiceResetNonce,
                        onRunAgain = { practiceResetNonce += 1 },
                        practiceQuestions = pairQuestions,
                        onBackToList = { pairResult = null }
                    )
                } else if (learningLoadFailed) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ProChineseText("原题内容暂时无法读取，请返回后重试。")
                        TextButton(onClick = { pairResult = null }) { ProChineseText("返回") }
                    }
                } else {
                    // Shown only while no bundle has loaded yet and no failure has been recorded.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }
        }
    }
}
