/*
 * Holds one home-screen entry: its id, display texts and badge label.
 */
package com.zalvetro.pro

internal data class HomeFeature(
    val id: String,
    val title: String,
    val subtitle: String,
    val badge: String,
)
