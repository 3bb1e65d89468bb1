package com.zalvetro.pro

import java.time.Instant
import java.util.UUID

import org.json.JSONObject

data class ProRedemptionReceipt(val entitlementID: String, val endsAt: String) {
  companion object {
    fun parse(value: JSONObject): ProRedemptionReceipt {
      val entitlementId = value.getString("entitlementId")
      val endsAt = value.getString("endsAt")
      // The round trip rejects forms UUID.fromString tolerates, such as uppercase; malformed text
      // throws instead of failing the check.
      check(UUID.fromString(entitlementId).toString() == entitlementId) { "未能确认兑换结果，请刷新会员状态。" }
      // Validates the timestamp format; throws if it is not an ISO-8601 instant.
      Instant.parse(endsAt)
      return ProRedemptionReceipt(entitlementId, endsAt)
    }
  }
}
