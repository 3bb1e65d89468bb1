/*
 * Adds one lazy-list item per support source, each drawn by ProSupportSourceCard, in list order.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal fun LazyListScope.proSupportSourceItems(
    sources: List<ProSupportSource>,
) {
    items(sources) { source ->
        ProSupportSourceCard(source)
    }
}
