/*
 * Bundles questions, learning material, images and exam profiles loaded together.
 */
package com.zalvetro.pro

internal data class LoadedNativeContent(
    val questions: List<ProQuestion>,
    val learning: ProLearningBundle,
    val images: List<ProLearningImage>,
    val examProfiles: List<ProExamProfile>,
)
