/*
 * Draws one lazy-list row as a full-width outlined card. It takes the row's icon and two strings
 * from a shared list by index and passes them to ProGuestWelcomeCardContent. Because it implements
 * the composable function type, an instance can serve directly as an item lambda.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Suppress("unused")
private class GuestWelcomeItemCard(
    private val items: List<Triple<ImageVector, String, String>>
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, otherwise this lookup throws
        // IndexOutOfBoundsException.
        val item = items[index]
        OutlinedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.outlinedCardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, cardBorder),
            content = ProGuestWelcomeCardContent(item.first, item.second, item.third)
        )
    }
}
