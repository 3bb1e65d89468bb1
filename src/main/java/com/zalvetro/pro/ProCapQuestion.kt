/*
 * Models a quiz question with lettered answer options, converts it to and from org.json objects,
 * and derives a content signature. decode validates each record and throws rather than return a
 * malformed question. json writes the same field names that decode reads.
 */
package com.zalvetro.pro

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

data class ProCapQuestion(
  val id: String,
  val officialNumber: String,
  val italian: String,
  val sourceVersion: String,
  val options: List<ProCapOption>,
  val correctOptionKey: String,
) {
  // Hex SHA-256 of the question fields and options, joined with the unit separator.
  val signature by lazy {
    // officialNumber is left out of the digest. Each digest byte becomes two lowercase hex digits,
    // so the result is a 64-character string, computed on first access and then cached.
    MessageDigest.getInstance("SHA-256")
      .digest(
        (listOf(id, italian, sourceVersion, correctOptionKey) +
            options.flatMap { listOf(it.key, it.italian) })
          .joinToString("\u001f")
          .toByteArray(),
      )
      .joinToString("") { "%02x".format(it) }
  }
  fun json(): JSONObject = JSONObject()
    .put("id", id)
    .put("officialNumber", officialNumber)
    .put("italian", italian)
    .put("sourceVersion", sourceVersion)
    .put("correctOptionKey", correctOptionKey)
    .put("options", JSONArray(options.map { JSONObject().put("key", it.key).put("italian", it.italian) }))

  companion object {
    fun decode(r: JSONObject): ProCapQuestion {
      val opts = r.getJSONArray("options").let { a ->
        (0 until a.length()).map { ProCapOption(a.getJSONObject(it).getString("key"), a.getJSONObject(it).getString("italian")) }
      }
      // Options must be exactly A, B and C in that order, each with non-blank text, or require
      // throws IllegalArgumentException. Missing fields already throw JSONException from the get
      // calls.
      require(opts.map { it.key } == listOf("A", "B", "C") && opts.none { it.italian.isBlank() })
      val q = ProCapQuestion(r.getString("id"), r.getString("officialNumber"), r.getString("italian"), r.getString("sourceVersion"), opts, r.getString("correctOptionKey"))
      // The id must be the official number with the CAP_KB: prefix, so number 12 needs id
      // CAP_KB:12. The correct key must also name one of the options.
      require(q.id == "CAP_KB:${q.officialNumber}" && q.italian.isNotBlank() && q.correctOptionKey in q.options.map { it.key })
      return q
    }
  }
}
