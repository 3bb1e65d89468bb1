/*
 * Checks that ProChineseText shows simplified input in traditional characters under a zh-TW locale
 * and leaves it unchanged under zh-CN, while the Latin text after the dot stays as it is.
 */
package com.zalvetro.pro

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ProChineseTextTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    @Config(qualifiers = "zh-rTW")
    fun chineseShowsInTheTraditionalScriptOfATaiwanLocale() {
        compose.setContent { ProChineseText("行驶中车门必须关闭 · Patente C") }
        compose.onNodeWithText("行駛中車門必須關閉 · Patente C").assertExists()
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun chineseStaysSimplifiedInAMainlandLocale() {
        compose.setContent { ProChineseText("行驶中车门必须关闭") }
        compose.onNodeWithText("行驶中车门必须关闭").assertExists()
    }
}
