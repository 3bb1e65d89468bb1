/*
 * Topic that groups lessons by id, independent of their tracks.
 */
package com.zalvetro.pro

data class ProEasyTopic(
    val id: String,
    val titleZh: String,
    val subtitleZh: String,
    val icon: String,
    val lessonIds: Set<String>,
)
