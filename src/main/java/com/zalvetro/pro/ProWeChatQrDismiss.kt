package com.zalvetro.pro

/** Dismisses the account's QR sheet. */
internal class ProWeChatQrDismiss(private val account: ProDirectAccount): () -> Unit
{override fun invoke() = account.dismissQr()}
