/*
 * After the delay, marks membership inactive and asks for an online refresh.
 */
package com.zalvetro.pro

import kotlinx.coroutines.delay

internal suspend fun ProDirectAccount.expireLeaseAfter(milliseconds: Long) {
    delay(milliseconds)
    active = false
    message = "请联网刷新会员状态。"
}
