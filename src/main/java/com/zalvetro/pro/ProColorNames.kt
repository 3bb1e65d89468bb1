package com.zalvetro.pro

// The capitalised names that callers use for the colours of ProColors.kt (in a file of their own:
// PrimaryBlue and primaryBlue have the same JVM getter name).
val PrimaryBlue = primaryBlue
val DeepBlue = deepBlue
val TextBlue = textBlue
val SoftBlue = softBlue
val CardBackground = cardBackground
val CardBorder = cardBorder
val AppBackground = appBackground
val SuccessGreen = successGreen
val ErrorRed = errorRed
