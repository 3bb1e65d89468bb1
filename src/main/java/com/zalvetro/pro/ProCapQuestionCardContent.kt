/*
 * Fills a column card for one catalog question with its official number, its Italian text and a
 * practice button. On a tap, the button passes the question to onQuestionAction together with the
 * account, membership callback, catalog, progress and every shared state holder, and
 * onQuestionAction decides what happens next.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class ProCapQuestionCardContent(
    private val question: ProCapQuestion,
    private val account: ProDirectAccount,
    private val onMembership: () -> Unit,
    private val progress: ProCapProgress,
    private val catalog: ProCapCatalog,
    private val owner: String,
    private val progressState: MutableState<ProCapProgress>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val routeState: MutableState<String>,
    private val showMembershipState: MutableState<Boolean>,
    private val practiceState: MutableState<ProCapSession?>,
    private val errorState: MutableState<String>,
    private val revisionState: MutableIntState,
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(capCard: ColumnScope) {
        ProChineseText("题号 ${question.officialNumber}", color = textBlue, fontWeight = FontWeight.Bold)
        ProChineseText(question.italian, color = ProfileText)
        // Apart from the question's number and text, the constructor values are not read during
        // composition; they are forwarded unchanged to onQuestionAction on each tap.
        TextButton({ onQuestionAction(account, onMembership, question, progress, catalog, owner, progressState, prefs, context, routeState, showMembershipState, practiceState, errorState, revisionState) }) {
            ProChineseText("练习本题")
        }
    }
}
