/*
 * Parses a server JSON payment description into a catalog the app can show, validating each plan
 * strictly. A disabled flag or a missing WeChat method yields a disabled catalog carrying only a
 * message, while malformed or unexpected plan data throws instead.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProPaymentCatalog(
    val enabled: Boolean = false,
    val sandbox: Boolean = false,
    val plans: List<ProPaymentPlan> = emptyList(),
    val methods: List<String> = emptyList(),
    val message: String = "正在确认付款服务…",
) {
    companion object {
        fun parse(json: JSONObject): ProPaymentCatalog {
            // Returns before reading plans, so a disabled payload needs no plans or methods.
            if (!json.optBoolean("enabled")) {
                return ProPaymentCatalog(
                    message = json.optString("message", "付款暂未开放，已有会员不受影响。"),
                )
            }
            val plansJson = json.getJSONArray("plans")
            val plans = buildList {
                for (index in 0 until plansJson.length()) {
                    val item = plansJson.getJSONObject(index)
                    val months = item.getInt("months")
                    require(months in listOf(1, 3, 12))
                    require(item.getString("productId") == "zalvetro_pro_all_${months}m")
                    require(item.getString("currency") == "cny")
                    // Amounts are in hundredths of a yuan: 8900 must go with 1 month, 21900 with 3
                    // and 36900 with 12.
                    require(item.getInt("amount") == when (months) {
                        1 -> 8900
                        3 -> 21900
                        else -> 36900
                    })
                    val displayPrice = item.getString("displayPrice")
                    require(displayPrice.isNotBlank() && displayPrice.length < 40)
                    // The server's displayPrice is only checked; the shown price is rebuilt from
                    // amount with integer division, so 21900 becomes "¥219 RMB".
                    add(
                        ProPaymentPlan(
                            productId = item.getString("productId"),
                            months = months,
                            displayPrice = "¥${item.getInt("amount") / 100} RMB",
                        ),
                    )
                }
            }.sortedBy { it.months }
            // Exactly one plan per term is allowed, so duplicate or missing months fail here.
            require(plans.map { it.months } == listOf(1, 3, 12))

            val methodArray = json.getJSONArray("methods")
            val methods = (0 until methodArray.length()).map { methodArray.getString(it) }.distinct()
            require(methods.isNotEmpty() && methods.all { it in listOf("checkout", "wechat") })
            // Even when checkout is also offered, only WeChat is exposed in an enabled catalog.
            if (!methods.contains("wechat")) {
                return ProPaymentCatalog(message = "微信付款暂未开放，已有会员不受影响。")
            }
            return ProPaymentCatalog(
                enabled = true,
                sandbox = json.optBoolean("sandbox"),
                plans = plans,
                methods = listOf("wechat"),
                message = "",
            )
        }
    }
}
