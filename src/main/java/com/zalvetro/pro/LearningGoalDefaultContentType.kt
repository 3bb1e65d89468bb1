/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.zalvetro.pro

object LearningGoalDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
