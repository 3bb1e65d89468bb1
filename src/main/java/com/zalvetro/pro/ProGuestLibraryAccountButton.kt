/*
 * Renders a button inside a lazy list item that passes every click straight to the caller's
 * onAccount callback and keeps no state of its own.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
private fun LazyItemScope.ProGuestLibraryAccountButton(onAccount: () -> Unit) {
    Button(
        onClick = onAccount
    ) {
        // fillMaxWidth with centred alignment keeps the label centred across the whole width of
        // the button.
        Text(
            text = "登录到实时同步",
            fontWeight = FontWeight.Black,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }
}
