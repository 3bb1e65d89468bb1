package com.zalvetro.pro

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * A membership end date as the day it falls on here, e.g. "2026-03-01T08:00:00Z" gives
 * "2026-03-01". A plain date stays as it is; anything else is shown unchanged.
 */
fun proMembershipDate(value: String): String =
    runCatching { Instant.parse(value).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
        .recoverCatching { LocalDate.parse(value.take(10)).toString() }
        .getOrDefault(value)
