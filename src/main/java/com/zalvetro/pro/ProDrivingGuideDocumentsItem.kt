/*
 * Renders one lazy-list item: the guide's document rows as a section titled by its "documentTitle"
 * string, with an assignment icon in a fixed purple.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Assignment
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

internal class ProDrivingGuideDocumentsItem(private val guide: JSONObject) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // org.json's getString throws if "documentTitle" is absent, so the guide must carry that
        // key.
        ProGuideSection(guide.getString("documentTitle"), Icons.Rounded.Assignment, Color(0xFF8E67D4), guide.rows("documents"))
    }
}
