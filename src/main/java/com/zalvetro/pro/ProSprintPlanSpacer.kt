/*
 * Adds a fixed 24 dp vertical gap as its own lazy list item, separating sections without drawing
 * any content.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.ProSprintPlanSpacer() = Spacer(Modifier.height(24.dp))
