/*
 * Shows a mascot picture that reacts to whether an answer is pending, correct or wrong, and shows
 * nothing when the stored mascot preference is off. It reads the system animator duration scale to
 * decide if motion is allowed. With motion off, or `animated` false, it draws one static image.
 * Otherwise it crossfades between reactions and applies a spring-driven lift and tilt to the image
 * layer.
 */
package com.zalvetro.pro

import android.provider.Settings
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext

internal const val PRO_MASCOT_DEFAULT_ENABLED = true

@Composable
internal fun ProMascotAnswerImage(
    track: ProTrack,
    confirmed: Boolean?,
    modifier: Modifier = Modifier,
    hasPending: Boolean = false,
    animated: Boolean = false
) {
    // Preference lookup falls back to on when nothing is stored.
    val enabled by rememberProBooleanPreference(
        name = "pro_onboarding",
        key = "mascot_enabled",
        defaultValue = PRO_MASCOT_DEFAULT_ENABLED
    )
    if (!enabled) return
    val context = LocalContext.current
    // Remembered per context, so the scale is read once rather than on every recomposition; a
    // scale of 0 means system animations are disabled, and 1 is assumed if the setting is absent.
    val motionOn = remember(context) {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        ) > 0f
    }
    val reaction = ProMascotAnswerReaction.fromConfirmedAnswer(confirmed)
    // Springs to 1 once an answer is confirmed and back to 0 while waiting; damping 0.46 is
    // underdamped, so the value overshoots 1 before settling.
    val bounce by animateFloatAsState(
        targetValue = if (confirmed == null || !motionOn) 0f else 1f,
        animationSpec = spring(
            dampingRatio = 0.46f,
            stiffness = 360f
        ),
        label = "Pro paddle reaction"
    )
    if (!animated || !motionOn) {
        ProAssetImage(
            path = mascotPath(track, reaction),
            contentDescription = "${track.label} · ${reaction.description}",
            modifier = modifier
        )
        return
    }
    // Fade-in takes 170 ms and fade-out 110 ms, so the new reaction appears as the old one fades.
    AnimatedContent(
        targetState = reaction,
        transitionSpec = { fadeIn(tween(170)) togetherWith fadeOut(tween(110)) },
        label = "Pro paddle image"
    ) { targetReaction ->
        ProAssetImage(
            path = mascotPath(track, targetReaction),
            contentDescription = "${track.label} · ${
                if (targetReaction == ProMascotAnswerReaction.WAITING && hasPending) "Pro 学习伙伴 · 已选答案" else targetReaction.description
            }",
            modifier = modifier.graphicsLayer {
                // At bounce 1 the image rises 5 pixels and turns 2.5 degrees for CORRECT or -1.5
                // degrees otherwise.
                translationY = -5f * bounce
                rotationZ = bounce * if (targetReaction == ProMascotAnswerReaction.CORRECT) 2.5f else -1.5f
            }
        )
    }
}
