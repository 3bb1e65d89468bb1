package com.zalvetro.pro

import android.content.Context

/**
 * Suspends, so call it from a coroutine. All the work happens in VehicleLibrary.link; null when the
 * question has no link.
 */
suspend fun linkVehicle(context: Context, question: ProQuestion, track: ProTrack): VehicleLink? {
    return VehicleLibrary.link(context, question, track)
}
