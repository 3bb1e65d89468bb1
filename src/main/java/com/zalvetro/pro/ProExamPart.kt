/*
 * Pairs a track with how many exam questions are drawn from it.
 */
package com.zalvetro.pro

data class ProExamPart(
    val track: ProTrack,
    val count: Int,
)
