/*
 * Maps a profile name, compared case-insensitively, to a destination route plus an optional mode
 * that narrows it. Names with no mapping yield null.
 */
package com.zalvetro.pro

data class ProCapMainRoute(val route: String, val mode: String? = null) {
  companion object {
    fun profile(name: String): ProCapMainRoute? {
      // Practice entries pass the lowercased name as the mode, so "Daily" gives route "practice"
      // with mode "daily". "number_rules" is the one alias that reuses the "numbers" mode, and
      // entries without a mode keep the null default.
      return when (name.lowercase()) {
        "mock" -> ProCapMainRoute("exam_landing")
        "daily" -> ProCapMainRoute("practice", name.lowercase())
        "numbers" -> ProCapMainRoute("practice", name.lowercase())
        "sequential" -> ProCapMainRoute("practice", name.lowercase())
        "weak" -> ProCapMainRoute("practice", name.lowercase())
        "wrong" -> ProCapMainRoute("practice", name.lowercase())
        "favorites" -> ProCapMainRoute("practice", name.lowercase())
        "search" -> ProCapMainRoute("bank")
        "exam_history" -> ProCapMainRoute("history")
        "no_chinese" -> ProCapMainRoute("practice", name.lowercase())
        "random" -> ProCapMainRoute("practice", name.lowercase())
        "unseen" -> ProCapMainRoute("practice", name.lowercase())
        "cap_kb" -> ProCapMainRoute("hub")
        "categories" -> ProCapMainRoute("bank_landing")
        "number_rules" -> ProCapMainRoute("practice", "numbers")
        else -> null
      }
    }
  }
}
