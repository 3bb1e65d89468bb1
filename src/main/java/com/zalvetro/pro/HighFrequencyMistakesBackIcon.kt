/*
 * Provides a back-arrow icon as a composable slot, labelled and tinted with profileText, for any
 * parameter that takes a content lambda.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable

val HighFrequencyMistakesBackIcon: @Composable () -> Unit = { ProChineseIcon(
                Icons.AutoMirrored.Rounded.ArrowBack,
                "返回",
                tint = profileText
            ) }
