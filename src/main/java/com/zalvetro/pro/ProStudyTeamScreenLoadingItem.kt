/*
 * Shows the shared LoadingCard, with no arguments, as a lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProStudyTeamScreenLoadingItem() = LoadingCard()
