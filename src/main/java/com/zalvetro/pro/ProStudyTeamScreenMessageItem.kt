/*
 * Shows a TeamMessageCard with a fixed connection-failure title and retry hint as a lazy list
 * item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProStudyTeamScreenMessageItem() = TeamMessageCard("小队暂时无法连接", "请检查网络后重试。")
