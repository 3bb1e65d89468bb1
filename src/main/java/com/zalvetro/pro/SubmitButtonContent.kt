/*
 * Supplies composable content for an animated-visibility block: a full-width, rounded button of at
 * least 52 dp height that submits the answer currently held in the shared `pending` state.
 */
package com.zalvetro.pro

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class SubmitButtonContent(
    private val pending: MutableState<Boolean?>,
    private val submitAnswer: (Boolean) -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit{

    @Composable
    override fun invoke(animatedVisibility: AnimatedVisibilityScope) {
        // A null `pending` makes the click do nothing; a true or false value is passed unchanged
        // to `submitAnswer`.
        Button(
            onClick = { pending.value?.let(submitAnswer) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            shape = RoundedCornerShape(18.dp),
            content = {},
        )
    }
}
