/*
 * Holds one support source as a display title, subtitle and link URL.
 */
package com.zalvetro.pro

data class ProSupportSource(val title: String, val subtitle: String, val url: String)
