/*
 * Lists the stages of a contrast drill, declared in the order Difference, Answers, Explanation,
 * Complete.
 */
package com.zalvetro.pro

enum class ProContrastPhase {
    Difference,
    Answers,
    Explanation,
    Complete
}
