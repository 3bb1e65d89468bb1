package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The official image of a question, whole and on white as on the exam screen.
 */
@Composable
fun ProOfficialQuestionImage(imagePath: String, contentDescription: String, modifier: Modifier = Modifier) {
    Box(modifier.clip(RoundedCornerShape(12.dp)).background(Color.White), contentAlignment = Alignment.Center) {
        ProAssetImage(imagePath, contentDescription, Modifier.fillMaxSize())
    }
}

/** An official image enlarged over the screen; a tap or back closes it. */
@Composable
fun ProOfficialImageDialog(imagePath: String, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        ProOfficialQuestionImage(imagePath, "官方题目图片", Modifier.fillMaxWidth().aspectRatio(4f / 3f).clickable(onClick = onDismiss))
    }
}
