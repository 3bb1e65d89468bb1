/*
 * Lists the stages of a sentence-practice session.
 */
package com.zalvetro.pro

enum class ProSentencePhase {
    Learning, Parsing, Independent, Feedback, Complete
}
