/*
 * Acts as a lesson's tap handler. With access, it stores the lesson's id in selectedID. Without
 * access, it calls onOpenMembership and leaves the selection unchanged.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import kotlin.Unit

internal class ProPassBibleLessonClick(
    private val hasAccess: Boolean,
    private val lesson: ProBibleLesson,
    private val onOpenMembership: () -> Unit,
    private val selectedID: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (hasAccess) {
            selectedID.value = lesson.id
        } else {
            onOpenMembership()
        }
    }
}
