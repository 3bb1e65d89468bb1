/*
 * Stores one day's answer counts. Accuracy is a truncated percentage, and 0 when nothing was
 * answered.
 */
package com.zalvetro.pro

data class ProRecordDay(
    val answered: Int,
    val correct: Int
) {
    val accuracy: Int
        get() {
            return if (this.answered == 0) {
                0
            } else {
                this.correct * 100 / this.answered
            }
        }
}
