/*
 * Defines fixed composable content pieces for a driving-school guide screen: two Row labels, a
 * back-arrow icon, and two lazy-list notice items. Each is a top-level val, so every lambda is
 * built once and the same instance is passed wherever it is used. Colours come either from profile
 * getters called during composition or from fixed values.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver means this only runs inside a Row content slot. The label gets 8 dp of
 * space on its leading side.
 */
internal val guideBackLabel: @Composable RowScope.() -> Unit =
    @Composable {
        ProChineseText("返回", modifier = Modifier.padding(start = 8.dp))
    }

internal val guideRouteLabel: @Composable RowScope.() -> Unit =
    @Composable {
        ProChineseText(
            text = "查看适合我的路线",
            fontWeight = FontWeight.Black,
        )
    }

internal val guideBackIcon: @Composable () -> Unit =
    @Composable {
        // ProfileText is read on each composition, so the icon tint follows whatever that
        // getter returns at the time.
        ProChineseIcon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
            contentDescription = "返回",
            modifier =
                Modifier
                    .padding(14.dp)
                    .graphicsLayer { rotationZ = 180f },
            tint = ProfileText,
        )
    }

internal val guideRecordFormatNotice: @Composable LazyItemScope.() -> Unit =
    @Composable {
        // The colour 0xFFF28A23 is a fixed orange rather than a profile colour, so this warning
        // looks the same whatever profile is active.
        ProChineseText(
            text = "已有报名记录格式需核对，原记录已保留。",
            color = Color(0xFFF28A23),
        )
    }

internal val guideDisclaimerNotice: @Composable LazyItemScope.() -> Unit =
    @Composable {
        // An 18 sp line height over 12 sp text gives 1.5 spacing for this multi-line notice.
        ProChineseText(
            text = "考Patente 不是政府机构。材料、费用和预约以所属 Motorizzazione 与官方页面为准。",
            color = ProfileSecondary,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
