/*
 * Turns a picked photo into a small base64 JPEG and sends a question, with that image if given, to
 * one of two AI teacher endpoints through the account's api call. prepareImage reads only the size
 * first, then decodes a subsampled bitmap and scales it down; its result is passed as the image
 * argument of ask or askGeneral. Both ask methods record the user and session generation before
 * the network call and reject the reply if either changed or the echoed fields do not match.
 * Failures go through error with a message for the user.
 */
package com.zalvetro.pro

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ProQuestionTeacherRemote {
    suspend fun prepareImage(resolver: ContentResolver, uri: Uri): ProTeacherImage = withContext(Dispatchers.IO) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The stream is opened again later because this pass only fills the size fields; a missing
        // or unreadable stream leaves them non-positive, which the next check rejects.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) error("无法读取这张图片")
        // Halve the decode size until both sides fit within 1800 px.
        var sample = 1
        // Example: 4000x3000 gives 2000 at sample 2, still over 1800, so sample becomes 4, giving
        // 1000x750.
        while (bounds.outWidth / sample > 1800 || bounds.outHeight / sample > 1800) sample *= 2
        val original = resolver.openInputStream(uri)?.use {
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeStream(it, null, options)
        } ?: error("无法读取这张图片")
        val scaled = scaleToFit(original, 1_024)
        // Identity check: the original is recycled only when scaleToFit made a new bitmap, since
        // otherwise it is the one about to be compressed.
        if (scaled !== original) original.recycle()
        val output = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 72, output)
        scaled.recycle()
        ProTeacherImage("image/jpeg", Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP))
    }

    suspend fun ask(account: ProDirectAccount, subject: ProQuestionTeacherContext, prompt: String, image: ProTeacherImage?): String {
        if (!account.active || !account.signedIn) error("登录后可以联网提问。")
        val userID = account.userID
        // Snapshot taken before the suspend call so the checks after it can detect a sign-out or
        // account switch meanwhile.
        val generation = account.sessionGeneration
        val body = JSONObject()
            .put("nativeQuestionId", subject.id)
            .put("goal", subject.track.name)
            .put("signature", subject.signature)
            .put("prompt", prompt)
        subject.selectedAnswer?.let { body.put("selectedAnswer", it) }
        image?.let {
            body.put("image", JSONObject().put("mimeType", it.mimeType).put("dataBase64", it.dataBase64))
        }
        val response = account.api("/api/ai/teacher", body)
        // Drop the reply if the account changed while the request was running.
        if (account.userID != userID || account.sessionGeneration != generation || !account.active) error("账号已切换。")
        // The server must echo the question id and goal; a mismatch means the reply belongs to
        // another question.
        if (response.optString("questionId") != subject.id || response.optString("goal") != subject.track.name) {
            error("回复不属于当前题目。")
        }
        // A blank or absent answer counts as a failure, not an empty reply.
        return response.optString("answer").takeIf(String::isNotBlank)
            ?: error("AI 老师暂时没有返回内容。")
    }

    suspend fun askGeneral(account: ProDirectAccount, track: ProTrack, prompt: String, image: ProTeacherImage?): String {
        if (!account.active || !account.signedIn) error("登录后可以联网提问。")
        val userID = account.userID
        val generation = account.sessionGeneration
        val body = JSONObject().put("goal", track.name).put("prompt", prompt)
        image?.let { body.put("image", JSONObject().put("mimeType", it.mimeType).put("dataBase64", it.dataBase64)) }
        val response = account.api("/api/ai/ask", body)
        if (account.userID != userID || account.sessionGeneration != generation || !account.active) error("账号已切换。")
        // Only the goal is echoed here, since no question is involved.
        if (response.optString("goal") != track.name) error("回复不属于当前驾照。")
        return response.optString("answer").takeIf(String::isNotBlank)
            ?: error("AI 老师暂时没有返回内容。")
    }

    private fun scaleToFit(bitmap: Bitmap, maxSide: Int): Bitmap {
        val side = max(bitmap.width, bitmap.height)
        if (side <= maxSide) return bitmap
        // Example: 2048x1536 gives scale 0.5 and a 1024x768 result; sizes are truncated by toInt.
        val scale = maxSide.toFloat() / side
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }
}
