package com.zalvetro.pro

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends, so call it from a coroutine. All the work happens in VehicleLibrary.link; null when the
 * question has no link.
 */
suspend fun linkVehicle(context: Context, question: ProQuestion, track: ProTrack): VehicleLink? {
    return VehicleLibrary.link(context, question, track)
}

/**
 * Under an answered question about a vehicle part: opens the 3D explorer on that part. The library
 * is for members; others get the membership notice.
 */
@Composable
internal fun VehicleLinkButton(question: ProQuestion, track: ProTrack) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val link by produceState<VehicleLink?>(null, question, track) { value = withContext(Dispatchers.IO) { linkVehicle(context, question, track) } }
    var paywall by remember { mutableStateOf(false) }
    link?.let {
        TextButton(onClick = { if (account.active) VehicleLibrary.open(context, track, it) else paywall = true }) {
            ProChineseText("3D 查看这个部件", color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
    if (paywall) {
        AlertDialog(
            onDismissRequest = { paywall = false },
            confirmButton = { TextButton(onClick = { paywall = false }) { Text("知道了") } },
            title = { Text(PRO_COMING_SOON_TITLE) },
            text = { Text("3D 练车是会员功能。开通会员后可以在 3D 模型上查看题目说的部件。") },
        )
    }
}
