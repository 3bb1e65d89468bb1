/*
 * Directions a vocabulary question can run; usesImages holds only for the two image modes.
 */
package com.zalvetro.pro

enum class ProVocabularyQuestionMode {
    IMAGE_TO_ITALIAN,
    ITALIAN_TO_IMAGE,
    CHINESE_TO_ITALIAN,
    ITALIAN_TO_CHINESE,
    AUDIO_TO_ITALIAN;

    val usesImages: Boolean
        get() = this == IMAGE_TO_ITALIAN || this == ITALIAN_TO_IMAGE
}
