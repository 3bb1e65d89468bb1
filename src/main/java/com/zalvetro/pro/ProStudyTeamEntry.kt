/*
 * Loads question rows for a study-team goal and passes them to ProStudyTeamScreen. For CAP_KB the
 * rows come from a bundled JSON asset decoded by ProCapCatalog; for other goals they come from the
 * given questions. Loading runs on Dispatchers.IO inside a LaunchedEffect, so a spinner shows
 * while rows is null, and a load error shows a message with a back button instead.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

@Composable
internal fun ProStudyTeamEntry(
    goal: ProTrack,
    questions: List<ProQuestion>,
    onBack: () -> Unit,
    onContinuePractice: () -> Unit,
    onOpenAccount: () -> Unit,
    onSubmitted: suspend () -> Unit,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    // rows and failure are remembered per context and goal, so changing either resets them to null
    // and the spinner returns; a change only in questions reloads while the old rows stay visible.
    var rows by remember(context, goal) { mutableStateOf<List<ProStudyTeamQuestion>?>(null) }
    var failure by remember(context, goal) { mutableStateOf<String?>(null) }
    LaunchedEffect(context, goal, questions) {
        // Cleared first so that a relaunched effect can recover from an earlier error.
        failure = null
        try {
            rows = withContext(Dispatchers.IO) {
                if (goal == ProTrack.CAP_KB) {
                    val raw = context.assets.open("cap-kb.v1.json")
                        .bufferedReader(Charsets.UTF_8).use { it.readText() }
                    ProCapCatalog.decode(raw).questions.map {
                        ProStudyTeamQuestion(it.id, it.italian, it.signature, it.options)
                    }
                } else {
                    // Questions for which ProQuestionTeacherContext.boolean returns null are
                    // dropped, so the row list can be shorter than questions.
                    questions.mapNotNull { question ->
                        ProQuestionTeacherContext.boolean(question, goal)?.let {
                            ProStudyTeamQuestion(question.id, question.italian, it.signature)
                        }
                    }
                }
            }
        } catch (cancelled: CancellationException) {
            // A cancelled effect, as on a key change or leaving composition, is rethrown rather
            // than shown as a load failure.
            throw cancelled
        } catch (_: Exception) {
            failure = "题库暂时无法读取，原有记录已保留。请返回后重试。"
        }
    }
    if (failure != null) {
        Column {
            ProChineseText(failure!!)
            TextButton(onClick = onBack) { ProChineseText("返回") }
        }
        return
    }
    val loadedRows = rows ?: run {
        CircularProgressIndicator()
        return
    }
    // The key drops the screen's remembered state when the owner, user ID or goal changes; owner
    // is null when context is not a ProLearningContext.
    key((context as? ProLearningContext)?.owner, account.userID, goal) {
        ProStudyTeamScreen(
            goal = goal,
            account = account,
            config = ProStudyTeamRemoteConfig.forGoal(goal),
            rows = loadedRows,
            pending = ProStudyTeamLinks.pending(context, goal),
            onRecoveryDismissed = { ProStudyTeamLinks.clear(context, goal) },
            onOpenAccount = onOpenAccount,
            onContinuePractice = onContinuePractice,
            onBack = onBack,
            onSubmitted = onSubmitted,
        )
    }
}
