/*
 * Shows a text button as a lazy list item that sets the shared showingBank state to true when
 * pressed, leaving whoever reads that state to react.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The bank's name, as its tab shows it.
private const val bank = "题库"

private class BankShowingBankButton(private val showingBank: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.invoke() {
        TextButton({ showingBank.value = true }) { Text(bank) }
    }
}
