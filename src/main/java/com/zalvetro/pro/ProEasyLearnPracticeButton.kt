/*
 * Draws a full-width practice button that is enabled only when hasPractice is true. A tap first
 * sets imageDetail to false and then runs onPractice. Its content is
 * ProEasyLearnPracticeButtonLabel, built from the same hasPractice value, so the caption always
 * matches whether the button can be pressed.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProEasyLearnPracticeButton(
    private val imageDetail: MutableState<Boolean>,
    private val onPractice: () -> Unit,
    private val hasPractice: Boolean
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        Button(
            enabled = hasPractice,
            onClick = remember(imageDetail, onPractice) { { imageDetail.value = false; onPractice() } },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
            content = { ProEasyLearnPracticeButtonLabel(hasPractice)(this) }
        )
    }
}
