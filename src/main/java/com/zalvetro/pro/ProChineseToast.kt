/*
 * Wraps Toast.makeText so the shown text first passes through ProChineseDisplay.text; the resource
 * overload loads the text and delegates, and null text stays null.
 */
package com.zalvetro.pro

import android.content.Context
import android.widget.Toast

/** Toast che fa passare il testo da ProChineseDisplay. */
internal object ProChineseToast {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    fun makeText(context: Context, text: CharSequence?, duration: Int): Toast =
        Toast.makeText(context, text?.let { ProChineseDisplay.text(context, it.toString()) }, duration)

    fun makeText(context: Context, resource: Int, duration: Int): Toast =
        makeText(context, context.getText(resource), duration)
}
