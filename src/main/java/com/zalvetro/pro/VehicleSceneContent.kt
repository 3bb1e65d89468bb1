/*
 * Composes the vehicle viewer. With loaded data it hosts a VehicleSurface through AndroidView;
 * otherwise it shows a loading or failure message. A part badge and a gesture hint are layered on
 * top in the same Box, and the created surface is handed out through renderViewState and the
 * activity.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * part is a plain value rather than state, so the badge shows the part this instance was built
 * with.
 */
private class VehicleSceneContent(
    private val scene: VehicleScene,
    private val view: VehicleView,
    private val selectionChangedState: State<(String) -> Unit>,
    private val activity: VehicleExplorerActivity,
    private val dataState: MutableState<VehicleData?>,
    private val failedState: MutableState<Boolean>,
    private val initialPartState: MutableState<String?>,
    private val renderViewState: MutableState<VehicleSurface?>,
    private val part: VehiclePart?,
    private val isolatedState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize()) {
            // Non-null data builds a factory remembered on data, scene, view, the callback state
            // and activity, so recompositions with the same keys reuse it; null data falls through
            // the Elvis to the status box.
            readData(dataState)?.let { data ->
                val factory = remember(
                    data,
                    scene,
                    view,
                    selectionChangedState,
                    activity
                ) {
                    { ctx: Context ->
                        VehicleSurface(
                            context = ctx,
                            data = data,
                            scene = scene,
                            initialView = view,
                            initialPart = readInitialPart(initialPartState),
                            onPart = { id ->
                                readSelectionChanged(selectionChangedState).invoke(id)
                            }
                        ).also { surface ->
                            writeRenderView(renderViewState, surface)
                            // The surface is stored in both renderViewState and the activity.
                            // initialPart is read once at creation, while onPart reads
                            // selectionChangedState on each call, so the latest callback runs.
                            activity.surface = surface
                        }
                    }
                }
                // AndroidView calls the factory with its own Context when it creates the view,
                // clipped to 24 dp rounded corners.
                AndroidView(
                    factory = factory,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(24.dp))
                )
            } ?: Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The failure message is shown when failedState is true, otherwise the
                // offline-model loading text.
                ProChineseText(
                    if (readFailed(failedState)) "模型未能载入，请返回后重试" else "正在载入离线模型…",
                    color = VehicleMuted
                )
            }
            // This nearly opaque badge is drawn after the main content, so it sits above the
            // surface at the top start.
            Surface(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color.White.copy(alpha = .94f)
            ) {
                // With no part selected, the badge prompts a tap; otherwise it names the part by
                // its zh field.
                ProChineseText(
                    text = if (part == null) {
                        "点一下部件，亮蓝色"
                    } else {
                        "● ${part.zh}已高亮"
                    },
                    color = VehicleBlue,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp)
                )
            }
            // In isolated mode the bottom gesture hint gains a leading single-part prefix.
            ProChineseText(
                text = if (readIsolated(isolatedState)) {
                    "单独观察 · 拖动旋转 / 双指缩放"
                } else {
                    "拖动旋转 · 双指缩放"
                },
                color = VehicleMuted,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(10.dp)
            )
        }
    }
}
