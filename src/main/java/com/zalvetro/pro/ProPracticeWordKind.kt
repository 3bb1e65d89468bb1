/*
 * Categories for practice words: rule, road, vehicle or common vocabulary.
 */
package com.zalvetro.pro

enum class ProPracticeWordKind {
    RULE,
    ROAD,
    VEHICLE,
    COMMON,
}
