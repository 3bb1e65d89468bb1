/*
 * Renders one lazy-list item: a section with a fixed heading and a fact-check icon in primary
 * blue, listing the rows that guide.rows returns for "schoolRows".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FactCheck
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ProDrivingGuideCheckItem(private val guide: JSONObject) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProGuideSection("付款前问清六件事", Icons.Rounded.FactCheck, primaryBlue, guide.rows("schoolRows"))
    }
}
