/*
 * Immutable value holding a reward's title, image string, unlocked flag and progress text.
 */
package com.zalvetro.pro

internal data class ProRecordRewardItem(
    val title: String,
    val image: String,
    val unlocked: Boolean,
    val progress: String
)
