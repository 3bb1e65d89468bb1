/*
 * Renders an arrow with a Chinese label as a composable function object, where the single flag
 * picks both the arrow direction and the label passed on to ProChineseIcon.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class ProChineseArrowIcon(
    private val right: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // AutoMirrored icons flip in right-to-left layouts, so the forward arrow points left
        // there.
        val vector = if (right) Icons.AutoMirrored.Rounded.ArrowForward else Icons.AutoMirrored.Rounded.ArrowBack
        // Label is the Chinese word for "right" or "left"
        val s = if (right) {
            "\u53f3"
        } else {
            "\u5de6"
        }
        // Height comes before padding, so the 20dp insets fall inside the 92dp box and leave 52dp
        // of height for content.
        ProChineseIcon(vector, s, Modifier.fillMaxWidth().height(92.dp).padding(20.dp), deepBlue)
    }
}
