/*
 * Wraps the practice settings in a titled group. The caller's progress, track, navigation callback
 * and three toggle states go straight into ProfileSettingsPracticeContent.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.ProProfileSettingsLearningSettingsItem(
    progress: ProPracticeProgress,
    track: ProTrack,
    open: (String) -> Unit,
    autoNextCorrect: MutableState<Boolean>,
    mascotEnabled: MutableState<Boolean>,
    assessmentConfirmation: MutableState<Boolean>
) {
    ProProfileSettingsGroup("学习设置", softBlue) {
        // The call returns something invoked with the current receiver, so the practice rows are
        // emitted inside this group.
        ProfileSettingsPracticeContent(
            progress = progress,
            track = track,
            open = open,
            autoNextCorrectState = autoNextCorrect,
            mascotEnabledState = mascotEnabled,
            assessmentConfirmationState = assessmentConfirmation
        )(this)
    }
}
