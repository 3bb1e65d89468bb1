/*
 * Builds the home screen's study sections as grids of tappable cards. Each section composable
 * assembles a list of ProHomeStudyTile values and passes it to ProHomeStudyTiles. Some sections
 * change a tile's text, or drop a tile, based on their Boolean or count parameters.
 * ProHomeStudyTiles lays the cards out in rows and reports a tap by passing that tile's route
 * string to onOpen, so navigation is left to the caller. Nothing is kept between compositions:
 * tiles are rebuilt from the parameters on every call.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.CompareArrows
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.OfflineBolt
import androidx.compose.material.icons.rounded.Radar
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页区域 1：考前冲刺——AI 问答、智能错题、无中文准备度、错题雷达四格。 */
@Composable
fun ProHomeSprintGrid(wrongCount: Int, onOpen: (String) -> Unit) {
    // A wrongCount of 0 shows the generic subtitle; any other value shows the count, e.g. 3 gives
    // "3 道错题待清".
    ProHomeStudyTiles(
        listOf(
            ProHomeStudyTile(
                route = "aiTeacher",
                icon = Icons.Rounded.AutoAwesome,
                tint = primaryBlue,
                title = "AI 问答",
                subtitle = "拍图 / 直接问",
            ),
            ProHomeStudyTile(
                route = "smart_mistakes",
                icon = Icons.Rounded.TrackChanges,
                tint = Color(0xFF05B9A9),
                title = "智能错题",
                subtitle = if (wrongCount == 0) "按错因自动整理" else "${wrongCount} 道错题待清",
            ),
            ProHomeStudyTile(
                route = "readiness",
                icon = Icons.Rounded.VisibilityOff,
                tint = Color(0xFF1887E8),
                title = "无中文准备度",
                subtitle = "像真实考试一样",
            ),
            ProHomeStudyTile(
                route = "wrong_radar",
                icon = Icons.Rounded.Radar,
                tint = primaryBlue,
                title = "错题雷达",
                subtitle = "Top10 + 最难题",
            ),
        ),
        onOpen = onOpen,
    )
}

/**
 * Shared layout for every section: it splits the tiles into rows and draws each one as a clickable
 * card with an icon badge, an arrow, a title and a subtitle, all coloured from the tile's tint.
 */
@Composable
fun ProHomeStudyTiles(tiles: List<ProHomeStudyTile>, onOpen: (String) -> Unit) {
    // 字体放大超过 1.4 倍时每行只放一格
    val useCompactTileGrid = LocalDensity.current.fontScale <= 1.4f
    // A font scale of exactly 1.4 still gives two per row. For example, four tiles at scale 1.0
    // make two rows of two, and at 1.5 they make four rows of one.
    val tilesPerRow = if (useCompactTileGrid) 2 else 1
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked leaves the last row short when the count doesn't divide evenly, e.g. three tiles
        // at two per row give rows of 2 and 1.
        tiles.chunked(tilesPerRow).forEach { rowTiles ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The row's IntrinsicSize.Min height, combined with each card's fillMaxHeight,
                // stretches both cards in a row to the taller one's height, and never below 132dp.
                // Side-by-side cards therefore line up even when one subtitle wraps.
                rowTiles.forEach { tile ->
                    Surface(
                        onClick = { onOpen(tile.route) },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 132.dp)
                            .fillMaxHeight(),
                        shape = RoundedCornerShape(24.dp),
                        color = cardBackground,
                        border = BorderStroke(1.dp, tile.tint.copy(alpha = 0.18f)),
                    ) {
                        // SpaceBetween keeps the icon row at the top and the text at the bottom
                        // when a card is stretched taller than its content.
                        Column(
                            modifier = Modifier.padding(15.dp),
                            verticalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // A 40dp circle filled with the full tint sits behind a white 22dp
                                // icon.
                                Box(
                                    modifier = Modifier
                                        .size(40.dp)
                                        .background(tile.tint, CircleShape),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    ProChineseIcon(tile.icon, null, modifier = Modifier.size(22.dp), tint = Color.White)
                                }
                                // The auto-mirrored arrow flips in right-to-left layouts and uses
                                // a faded version of the tile tint.
                                ProChineseIcon(
                                    Icons.AutoMirrored.Rounded.ArrowForward,
                                    null,
                                    modifier = Modifier.size(16.dp),
                                    tint = tile.tint.copy(alpha = 0.65f),
                                )
                            }
                            Column(modifier = Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                ProChineseText(
                                    tile.title,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Black,
                                    color = profileText,
                                )
                                // The subtitle can wrap, and that wrapping is what makes one card
                                // taller than its neighbour.
                                ProChineseText(
                                    tile.subtitle,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = profileSecondary,
                                    lineHeight = 16.sp,
                                )
                            }
                        }
                    }
                }
                // Fills each empty slot in a short row with an equal-weight spacer, so a lone last
                // tile stays half width instead of stretching. With three tiles, the second row
                // gets 2 − 1 = 1 spacer. In one-per-row mode the count is always 0.
                repeat(tilesPerRow - rowTiles.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/** 区域2：考前速看 + 意语闪记。 */
@Composable
fun ProHomeSprintVocabulary(isMember: Boolean, onOpen: (String) -> Unit) {
    // Only the vocabulary subtitle depends on isMember; both routes stay the same either way.
    val quickLook = ProHomeStudyTile(
        route = "quick_look",
        icon = Icons.Rounded.OfflineBolt,
        tint = Color(0xFFFF3344),
        title = "考前速看",
        subtitle = "进场前只看重点",
    )
    val vocabTile = ProHomeStudyTile(
        route = "vocabulary",
        icon = Icons.Rounded.Translate,
        tint = Color(0xFFFF8D31),
        title = "意语闪记",
        subtitle = if (isMember) "今天到期词已排好" else "会员 · 每天3分钟记词",
    )
    ProHomeStudyTiles(
        listOf(quickLook, vocabTile),
        onOpen,
    )
}

/** 区域3：技巧词 + 考前宝典。 */
@Composable
fun ProHomePatternRules(isLegalStatuteQuestion: Boolean, onOpen: (String) -> Unit) {
    // The flag changes only the title and subtitle; the route stays "keywords" in both cases.
    val rulesTile = ProHomeStudyTile(
        route = "keywords",
        icon = Icons.Rounded.CheckCircle,
        tint = Color(0xFF4338CA),
        title = if (isLegalStatuteQuestion) "CAP 选项表达" else "必对必错技巧词",
        subtitle = if (isLegalStatuteQuestion) "完整表达 · 练对应 A/B/C 原题" else "看到完整表达秒判",
    )
    ProHomeStudyTiles(
        listOf(
            rulesTile,
            ProHomeStudyTile(
                route = "pass_bible",
                icon = Icons.Rounded.MenuBook,
                tint = primaryBlue,
                title = "考前宝典",
                subtitle = "高频技巧避坑合集",
            ),
        ),
        onOpen,
    )
}

/** 区域4：一词翻盘 + 一句拆懂；isLegalStatuteQuestion 为 true 时不显示一词翻盘。 */
@Composable
fun ProHomeContrastSentence(isLegalStatuteQuestion: Boolean = false, onOpen: (String) -> Unit) {
    // The list is mutable so the contrast tile can be left out. When the flag is true, only the
    // sentence tile remains, and in two-per-row mode it sits at half width beside a spacer.
    val tiles = mutableListOf<ProHomeStudyTile>()
    if (!isLegalStatuteQuestion) {
        tiles += ProHomeStudyTile(
            route = "contrast_pairs",
            icon = Icons.Rounded.CompareArrows,
            tint = primaryBlue,
            title = "一词翻盘",
            subtitle = "找出改变答案的词",
        )
    }
    tiles += ProHomeStudyTile(
        route = "sentence_breakdown",
        icon = Icons.Rounded.Search,
        tint = Color(0xFF168DE2),
        title = "一句拆懂",
        subtitle = "把长句拆成逻辑部分",
    )
    ProHomeStudyTiles(tiles, onOpen)
}
