/*
 * Holds a collection's id, title, subtitle and icon name, with a default icon.
 */
package com.zalvetro.pro

data class ProEasyCollection(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: String = "book.closed.fill",
)
