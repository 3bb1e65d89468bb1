/*
 * Shows a bottom sheet that takes payment for a number of months through a WeChat QR code and
 * offers the actions around that payment. The QR bitmap is built off the main thread, and the
 * spinner stands in for it until it is ready. While the sheet is shown, the account is polled on a
 * timer and is told when the app resumes. Saving the QR goes through saveProQr into the shared
 * image store, and results of saving or opening WeChat show in a local message. Other buttons hand
 * confirm, refresh, cancel and dismiss to the account or to CancelQrRunAction.
 */
package com.zalvetro.pro

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ProWeChatQrSheet(payment: ProNativeQrPayment, account: ProDirectAccount) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // This holds results of local actions (saving, opening WeChat), kept apart from
    // account.message; keying on payment.id clears it when a different payment is shown.
    var savedMessage by remember(payment.id) { mutableStateOf("") }
    // The value starts null, so the spinner and disabled save button show until the bitmap is
    // built on Dispatchers.Default; a new payment.id rebuilds it.
    val qrBitmap by produceState<Bitmap?>(initialValue = null, key1 = payment.id) {
        value = withContext(Dispatchers.Default) { createWeChatQrBitmap(payment) }
    }

    // Poll every 5 seconds, at most 36 times, while the payment still belongs to this account.
    LaunchedEffect(payment.id) {
        // 36 rounds of 5 seconds is 180 seconds of polling; the effect restarts if payment.id
        // changes and stops if the sheet leaves composition.
        repeat(36) {
            // Checked before each round, so once the payment's owner differs from account.userID
            // the effect ends without another poll.
            if (payment.owner != account.userID) return@LaunchedEffect
            account.run { account.pollWeChatQr() }
            // The delay comes after the poll, so the first poll runs as soon as the sheet appears.
            delay(5_000)
        }
    }
    // The observer is registered again when the lifecycle or payment changes; onDispose removes
    // the old one so it stops reacting to events.
    DisposableEffect(lifecycle, payment.id) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // On each resume, such as coming back after WeChat was opened below,
                // resumeWeChatQr runs in the composition scope and is cancelled if the sheet goes
                // away.
                scope.launch { account.resumeWeChatQr() }
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // skipPartiallyExpanded makes the sheet open at full height.
    ModalBottomSheet(
        onDismissRequest = account::dismissQr,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = appBackground
    ) {
        // The height cap with vertical scrolling keeps all buttons reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 780.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                ProChineseText(
                    "微信支付",
                    modifier = Modifier.weight(1f),
                    color = textBlue,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                )
                TextButton(
                    onClick = account::dismissQr,
                    content = { ProProfileTextIcon("↻", enabled = false) }
                )
            }
            ProChineseText(
                "${payment.months} 个月 · 全部学习内容",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = textBlue
            )
            // The amount is divided by 100 for display; for example 3000 shows as ¥30.
            ProChineseText("¥${payment.amount / 100} RMB", color = primaryBlue, fontSize = 34.sp, fontWeight = FontWeight.Black)
            ProChineseText("一次付款，到期不自动续费", color = profileSecondary)
            // Sandbox payments get an extra orange notice above the code.
            if (payment.sandbox) ProChineseText("测试二维码 · 不会真实扣款", color = Color(0xFFE39128))
            // While the bitmap is still null, the Elvis branch shows a spinner in its place;
            // FilterQuality.None scales the code's pixels without smoothing, so its squares keep
            // hard edges.
            qrBitmap?.let { bitmap ->
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "微信付款二维码",
                    modifier = Modifier
                        .size(280.dp)
                        .background(Color.White)
                        .padding(16.dp),
                    filterQuality = FilterQuality.None
                )
            } ?: CircularProgressIndicator(color = primaryBlue)

            ProChineseText(
                "使用另一台手机的微信扫一扫。也可保存二维码，在微信扫一扫中从相册选择；是否支持相册识别，以微信提示为准。",
                color = profileSecondary,
                fontSize = 14.sp
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The button needs both a built bitmap and Android Q or later, matching the check
                // in saveProQr; its label uses the same condition so it greys out alongside.
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    enabled = qrBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
                    onClick = {
                        scope.launch {
                            // The state is read again inside the coroutine, and nothing happens if
                            // the bitmap is null.
                            val bitmap = qrBitmap ?: return@launch
                            // The message becomes either the success text or the exception's
                            // message, with a generic text when that message is null.
                            savedMessage =
                                try {
                                    saveProQr(context, bitmap)
                                    "二维码已保存，可在微信相册中选择。"
                                } catch (error: Exception) {
                                    error.message ?: "保存失败"
                                }
                        }
                    },
                    content = { ProProfileTextIcon("↓", enabled = qrBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) }
                )
                // WeChat is opened by its package name; FLAG_ACTIVITY_NEW_TASK lets the start work
                // even when the context is not an Activity, and a missing app sets savedMessage
                // instead.
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    onClick = {
                        val launch = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                        if (launch != null) {
                            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        } else savedMessage = "未能打开微信，请确认已安装。"
                    },
                    content = { ProProfileTextIcon("⌁", enabled = true) }
                )
            }
            // Below Android Q the save button is disabled, so this line names the other ways to
            // get the code.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ProChineseText("当前系统可截图保存二维码，或使用另一台手机扫码。", color = profileSecondary, fontSize = 12.sp)
            }
            // Refresh, confirm and cancel are all disabled while account.busy is true.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = !account.busy,
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                onClick = { scope.launch { account.refreshWeChatQr() } },
                content = { ProProfileTextIcon("↻", accent = true, onAccent = true, enabled = !account.busy) }
            )
            if (account.message.isNotBlank()) {
                ProChineseText(account.message, color = profileSecondary, fontSize = 14.sp)
            }
            if (savedMessage.isNotBlank()) {
                ProChineseText(savedMessage, color = profileSecondary, fontSize = 14.sp)
            }
            TextButton(
                enabled = !account.busy,
                onClick = { scope.launch { account.confirmWeChatPayment(payment) } },
                content = { ProProfileTextIcon("✓", enabled = !account.busy) }
            )
            // A CancelQrRunAction is built for this account and payment and invoked at once inside
            // the coroutine.
            TextButton(
                enabled = !account.busy,
                onClick = { scope.launch { CancelQrRunAction(account, payment)() } },
                content = { ProChineseText("取消未付款订单", color = profileSecondary) }
            )
            TextButton(
                onClick = account::dismissQr,
                content = { ProProfileTextIcon("返回", enabled = false) }
            )
        }
    }
}

/** The QR image of the payment's data. */
internal fun createWeChatQrBitmap(payment: ProNativeQrPayment): Bitmap = payment.bitmap()

/** A button's text label; the accent forms are for filled buttons. */
@Composable
internal fun ProProfileTextIcon(text: String, enabled: Boolean, accent: Boolean = false, onAccent: Boolean = false) {
    ProChineseText(
        text,
        color = when {
            onAccent -> Color.White
            // An accent label stays blue even when enabled is false.
            enabled || accent -> primaryBlue
            else -> profileSecondary
        },
        fontWeight = FontWeight.Bold
    )
}

/**
 * Writes the bitmap as a PNG under Pictures/ZalveTroPro through MediaStore. It needs Android Q
 * or later, because RELATIVE_PATH and IS_PENDING need that level. On any failure the new entry is
 * deleted and the exception is rethrown, so the caller can show its message.
 */
internal fun saveProQr(context: Context, bitmap: Bitmap) {
    // Below Android Q this throws IllegalStateException; the save button's enabled flag normally
    // keeps callers from getting here.
    check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    val values = ContentValues().apply {
        // The millisecond timestamp gives each save its own file name.
        put(MediaStore.Images.Media.DISPLAY_NAME, "ZalveTroPro-WeChat-${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/ZalveTroPro")
        // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are written.
        put(MediaStore.Images.Media.IS_PENDING, 1)
    }
    // If insert returns null the error is thrown before the try block, since there is no entry to
    // delete.
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: error("无法保存图片")
    try {
        // A false result from compress fails the check, and a null stream raises the error; both
        // land in the catch below.
        context.contentResolver.openOutputStream(uri)?.use { output ->
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
        } ?: error("无法保存图片")
        // Clearing first means the update changes only IS_PENDING, which publishes the finished
        // image.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        context.contentResolver.update(uri, values, null, null)
    } catch (error: Exception) {
        // The half-written entry is removed before the exception goes on to the caller, which
        // shows its message.
        context.contentResolver.delete(uri, null, null)
        throw error
    }
}
