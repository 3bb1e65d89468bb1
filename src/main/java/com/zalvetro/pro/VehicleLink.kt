/*
 * Holds the scene id and part id that a question link resolves to.
 */
package com.zalvetro.pro

data class VehicleLink(val scene: String, val part: String)
