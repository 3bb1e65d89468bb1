/*
 * Seven flash modes; their declared order sets each constant's ordinal.
 */
package com.zalvetro.pro

enum class ProVocabularyFlashMode {
    NEW,
    REVIEW,
    SMART,
    IMAGE,
    TRANSLATION,
    LISTENING,
    WRONG
}
