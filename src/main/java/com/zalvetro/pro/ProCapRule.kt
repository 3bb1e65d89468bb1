/*
 * Holds an exam rule's question count, time limit in seconds, error allowance and version, with
 * JSON encoding and a validating decoder.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProCapRule(val id: String, val questionCount: Int, val durationSeconds: Int, val maxErrors: Int, val version: Int) {
  fun json() = JSONObject()
    .put("id", id)
    .put("questionCount", questionCount)
    .put("durationSeconds", durationSeconds)
    .put("maxErrors", maxErrors)
    .put("version", version)
  companion object {
    fun decode(r: JSONObject) = ProCapRule(r.getString("id"), r.getInt("questionCount"), r.getInt("durationSeconds"), r.getInt("maxErrors"), r.getInt("version")).also {
      // maxErrors must stay below questionCount, so a 30-question rule allows 0 to 29 errors. Any
      // violation throws IllegalArgumentException.
      require(it.questionCount > 0 && it.durationSeconds > 0 && it.maxErrors in 0 until it.questionCount)
    }
  }
}
