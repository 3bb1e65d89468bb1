/*
 * Plays a short bounce on reaction: it quickly rises to 1, then springs back to 0.
 */
package com.zalvetro.pro

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun easyCompanionAnimation(reaction: Animatable<Float, AnimationVector1D>) {
    // The value reaches 1 in a 100 ms tween.
    reaction.animateTo(1f, tween(100))
    // A damping ratio of 0.45 lets it overshoot and oscillate before it settles at 0.
    reaction.animateTo(0f, spring(dampingRatio = 0.45f))
}
