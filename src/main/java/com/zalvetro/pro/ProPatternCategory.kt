/*
 * Lists five pattern categories, each with a display label.
 */
package com.zalvetro.pro

enum class ProPatternCategory(val label:String){Signs(""),Safety(""),Priority(""),VehicleRules(""),AbsoluteTrap("")}
