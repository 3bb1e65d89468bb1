/*
 * Shows the daily-practice action row in a lazy list, with a title that says how many questions
 * today's session holds. Tapping the row passes every constructor dependency to startPractice with
 * mode "daily". The shared state holders are only forwarded and are never read or written here.
 * Only progress and the current date are read while composing.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Keeps progress as the value captured at construction, separately from progressState, so the
 * title is computed from that snapshot and not from later writes to progressState.
 */
internal class DailyPracticeItem(
    private val progress: ProCapProgress,
    private val account: ProDirectAccount,
    private val onMembership: () -> Unit,
    private val categoryCatalog: List<ProPracticeCategory>,
    private val onboarding: SharedPreferences,
    private val catalog: ProCapCatalog,
    private val owner: String,
    private val progressState: MutableState<ProCapProgress>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val routeState: MutableState<String>,
    private val showMembershipState: MutableState<Boolean>,
    private val practiceState: MutableState<ProCapSession>,
    private val errorState: MutableState<String>,
    private val revisionState: MutableIntState
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which is the key used to look up
        // today's session. The device's default time zone decides the date, so the key changes at
        // local midnight.
        val today = LocalDate.now().toString()
        val session = progress.dailySession(today)
        // If no session exists yet for today, or it has no question list, the count falls back to
        // the policy target for CAP_KB. A stored session of 20 questions shows 每日20题 whatever the
        // target is.
        val size = session?.questions?.size ?: StudyPolicy.dailyQuestionTarget("CAP_KB")
        CapAction(
            title = "每日${size}题",
            subtitle = "分两组练，随时继续",
            onClick = {
                startPractice(
                    account = account,
                    progress = progress,
                    catalog = catalog,
                    onMembership = onMembership,
                    showMembership = showMembershipState,
                    categoryCatalog = categoryCatalog,
                    onboarding = onboarding,
                    practiceState = practiceState,
                    owner = owner,
                    prefs = prefs,
                    context = context,
                    progressState = progressState,
                    errorState = errorState,
                    revisionState = revisionState,
                    routeState = routeState,
                    mode = "daily"
                )
            }
        )
    }
}
