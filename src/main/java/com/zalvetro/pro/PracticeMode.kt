/*
 * Lists the practice modes a practice card can be tied to.
 */
package com.zalvetro.pro

internal enum class PracticeMode {
    DAILY,
    REVIEW,
    ROUTE,
    SEQUENTIAL,
    RANDOM,
    UNSEEN,
    WRONG,
    FAVORITES,
    WEAK,
    IMAGES,
    NUMBERS,
    COMPARISON,
    NO_CHINESE,
}
