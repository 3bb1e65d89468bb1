/*
 * Renders one lazy-list item that passes the whole guide object to the route quiz composable.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ProDrivingGuideRouteQuizItem(private val guide: JSONObject) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProDrivingGuideRouteQuiz(guide)
    }
}
