/*
 * Renders a text button showing a search icon, a 6 dp gap and the label 搜尋. A tap anywhere on the
 * button invokes onClick.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProStandaloneSearchButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        // The icon has no content description, so accessibility services rely on the text label
        // beside it.
        Icon(Icons.Default.Search, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        ProChineseText("搜尋", style = MaterialTheme.typography.labelMedium)
    }
}
