/*
 * Shows a section heading by passing the title unchanged to ProHomeSectionTitle.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable

@Composable
internal fun ProSectionTitle(title: String) {
    ProHomeSectionTitle(title = title)
}
