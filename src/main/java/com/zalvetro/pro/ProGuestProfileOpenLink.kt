package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri

private class ProGuestProfileOpenLink(private val context: Context, private val link: Pair<String, String>) : () -> Unit {
    override fun invoke() {
        // Appends link.second to a fixed base and lets the system choose a viewer.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/${link.second}")))
    }
}

/** Opens the app's web page at link.second (link.first is its label). */
internal fun Context.linkClickHandler(link: Pair<String, String>): () -> Unit = ProGuestProfileOpenLink(this, link)
