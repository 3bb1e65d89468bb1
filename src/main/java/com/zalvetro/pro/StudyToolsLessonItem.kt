/*
 * Renders one lesson row of a lazy list as a full-width outlined button, taking the lesson at the
 * given index. Clicking passes that lesson to openLesson. The button's content is a title built
 * from learning, questions, track and snapshot that shows the lesson's wrong-question count.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class StudyToolsLessonItem(
    private val items: List<ProLesson>,
    private val openLesson: (ProLesson) -> Unit,
    private val learning: ProLearningBundle,
    private val questions: List<ProQuestion>,
    private val track: ProTrack,
    private val snapshot: ProPracticeSnapshot
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val lesson = items[index]
        // Keyed on openLesson and lesson, so the click action is rebuilt only when one of them
        // changes and is otherwise reused across recompositions.
        val openAction = remember(openLesson, lesson) { StudyToolsLessonOpenAction(openLesson, lesson) }
        OutlinedButton(
            onClick = openAction,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp)
        ) { StudyToolsWrongCountTitle(lesson, learning, questions, track, snapshot)(this) }
    }
}
