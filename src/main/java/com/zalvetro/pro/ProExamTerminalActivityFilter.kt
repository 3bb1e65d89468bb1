/*
 * Function object that returns true only when the given value is an Activity.
 */
package com.zalvetro.pro

import android.app.Activity

object ProExamTerminalActivityFilter : (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean {
        return value is Activity
    }
}
