package com.zalvetro.pro

import androidx.compose.ui.graphics.Color

// The app's colours, one value each; ProColors and the capitalised names of ProColorNames.kt name the
// same colours.
// profileText and profileSecondary are the light values of ProProfile.kt's ProfileText and ProfileSecondary.
val primaryBlue = Color(0xFF0B5FFF)
val deepBlue = Color(0xFF0A3A8C)
val textBlue = Color(0xFF1150C8)
val softBlue = Color(0xFFE8F0FF)
val profileText = Color(0xFF081326)
val profileSecondary = Color(0xFF6F7078)
val profileMuted = Color(0xFF98A2B3)
val cardBackground = Color(0xFFFFFFFF)
val cardBorder = Color(0xFFDCE7F7)
val appBackground = Color(0xFFF4F7FC)
val successGreen = Color(0xFF17A34A)
val errorRed = Color(0xFFE5484D)
val PatternGreen = Color(0xFF05AFA2)
// The pass bible's chosen-category chip, under white text.
val ProPassAI = Color(0xFF5B3FD6)

object ProColors {
    val Primary = primaryBlue
    val Brand = deepBlue
    val Secondary = profileSecondary
    val Error = errorRed
}
