/*
 * Renders the profile tab as one scrolling Compose list and supplies the cards and settings rows
 * that the list and other screens build on. ProProfileScreen holds no state of its own: the caller
 * passes in status flags, practice data and callbacks, and taps in the feature area end in
 * onFeature with a route string. The two catalogues, FreeFeatures and MemberFeatures, are filtered
 * per track by ProGoalContent.supportsFeature and cut into pairs. FeatureRow draws each pair,
 * decides whether it looks locked, and sends taps on locked cards to the membership route instead
 * of the feature. Some text colours come from ProfileText and ProfileSecondary, which follow the
 * system dark theme.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Assessment
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.CompareArrows
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.FactCheck
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.Login
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Numbers
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.ViewInAr
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Free catalogue. ProfileFeatureRow treats a row as free when every feature in it is found in this
 * list, so moving an entry between the two lists changes both its badge and whether a non-member
 * can open it. Each route is the string handed to onFeature and also forms the lazy-list key of
 * its row, so routes here must stay distinct from those in MemberFeatures.
 */
private val FreeFeatures = listOf(
    ProProfileFeature(
        route = "driving_guide",
        title = "驾照报名攻略",
        subtitle = "按当前驾照整理材料与办理进度",
        icon = Icons.Rounded.DirectionsCar
    ),
    ProProfileFeature(
        route = "basicKeywordQuiz",
        title = "高频词专项",
        subtitle = "先学常见表达，再练相关真题",
        icon = Icons.Rounded.TextFields
    ),
    ProProfileFeature(
        route = "search",
        title = "题库搜索",
        subtitle = "题号、意语、中文",
        icon = Icons.Rounded.Search
    ),
    ProProfileFeature(
        route = "records",
        title = "学习日历",
        subtitle = "每天的进步看得见",
        icon = Icons.Rounded.CalendarMonth
    ),
    ProProfileFeature(
        route = "saved_words",
        title = "收藏单词",
        subtitle = "重看标记过的词",
        icon = Icons.Rounded.Star
    )
)

/**
 * Member catalogue, given positionally as route, title, subtitle and icon. With 21 entries, if the
 * track supports all of them, chunked(2) gives 11 rows, and the last row holds only preparation,
 * which FeatureRow pads to half width. Several entries share an icon, but each route is distinct;
 * a repeated route leading a row would give two rows the same key.
 */
private val MemberFeatures = listOf(
    ProProfileFeature("DAILY", "每日练习", "每天练题，稳定积累", Icons.Rounded.CalendarMonth),
    ProProfileFeature("categories", "分类练题", "按官方章节学习", Icons.Rounded.Checklist),
    ProProfileFeature("directions", "方向训练", "destra / sinistra", Icons.Rounded.DirectionsCar),
    ProProfileFeature("mock", "真实模拟考试", "按对应官方考试规则练习", Icons.Rounded.Timer),
    ProProfileFeature("cap_kb", "CAP KB", "官方选择题与模拟考试", Icons.Rounded.LocalTaxi),
    ProProfileFeature("lessons", "完整轻松学 Patente", "图解规则，少靠死背", Icons.Rounded.MenuBook),
    ProProfileFeature("keywords", "必对必错技巧词", "完整表达判断 Vero / Falso", Icons.Rounded.CheckCircle),
    ProProfileFeature("aiTeacher", "AI 问答", "拍图 / 直接问", Icons.Rounded.AutoAwesome),
    ProProfileFeature("smart_mistakes", "智能错题复习", "从自己的错题开始补弱项", Icons.Rounded.TrackChanges),
    ProProfileFeature("exam_history", "考试记录", "查看真实成绩与逐题记录", Icons.Rounded.Assessment),
    ProProfileFeature("readiness", "无中文准备度", "提前适应真实考试", Icons.Rounded.FactCheck),
    ProProfileFeature("sprint", "考前计划", "安排今天先练什么", Icons.Rounded.CalendarMonth),
    ProProfileFeature("vocabulary", "意语闪记", "词义、例句与到期复习", Icons.Rounded.Translate),
    ProProfileFeature("traps", "陷阱词训练", "否定、范围、可以与必须", Icons.Rounded.Warning),
    ProProfileFeature("number_rules", "数字记忆", "数字与适用条件", Icons.Rounded.Numbers),
    ProProfileFeature("comparisons", "易混淆对照", "相似概念并排比较", Icons.Rounded.CompareArrows),
    ProProfileFeature("weak_lessons", "薄弱知识点", "根据真实练习记录推荐", Icons.Rounded.TrackChanges),
    ProProfileFeature("REVIEW", "到期复习", "巩固容易忘的知识", Icons.Rounded.Refresh),
    ProProfileFeature("gallery", "车辆与部件识别", "看图理解专业名词", Icons.Rounded.PhotoLibrary),
    ProProfileFeature("vehicle", "3D 练车", "点部件查看位置与说明", Icons.Rounded.ViewInAr),
    ProProfileFeature("preparation", "练车日志与考前清单", "保存教练反馈与个人备忘", Icons.Rounded.Checklist)
)

/**
 * Main text colour for the profile cards. It uses the theme's onSurface in dark mode and a fixed
 * colour in light mode, and is read again on each recomposition because it is a composable getter.
 */
val ProfileText: Color
    @Composable get() = if (isSystemInDarkTheme()) {
        MaterialTheme.colorScheme.onSurface
    } else {
        Color(0xFF081326)
    }

/**
 * Secondary text colour, chosen the same way: onSurfaceVariant in dark mode and a fixed colour
 * otherwise.
 */
val ProfileSecondary: Color
    @Composable get() = if (isSystemInDarkTheme()) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        Color(0xFF6F7078)
    }

// Profile list: header, status, stats, expiry, contact, actions, history, membership,
// then the feature groups (members see their unlocked features first), each group
// filtered by what the track supports and laid out two per row.
@Composable
fun ProProfileScreen(
    modifier: Modifier,
    listState: LazyListState,
    track: ProTrack,
    isActive: Boolean,
    isMember: Boolean,
    expiry: String,
    snapshot: ProPracticeSnapshot,
    history: List<ProMockHistoryEntry>,
    count: Int,
    answerStats: ProProfileAnswerStats,
    onFeature: (String) -> Unit,
    onContact: () -> Unit,
    onReview: () -> Unit,
    content: @Composable () -> Unit = {},
    offset: Int = 0,
    dailyTarget: Int = StudyPolicy.dailyQuestionTarget(track.name)
) {
    // take(10) keeps the first ten entries in list order, and a shorter list passes through whole.
    // Only the stats item gets this cut; the history link further down counts passes over the full
    // list.
    val recentHistory = history.take(10)

    // Fixed items come first, then each group header followed by its rows, then the caller's
    // content. The 16dp spacing applies between every item, including between two feature rows of
    // the same group.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .background(appBackground),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 24.dp)
    ) {
        // Each ...Item(...) call here returns a composable that is invoked at once with this
        // item's scope as its argument.
        item { ProfileTitleItem(onFeature)(this) }
        item { ProfileHeaderItem(isActive, isMember, onFeature)(this) }
        // The usage guide is inserted only when isActive is false, so the indexes of all later
        // items in listState shift by one between the two states.
        if (!isActive) item { ProGuestProfileUsageGuide(track) }
        // offset and dailyTarget are forwarded unchanged. When the caller omits dailyTarget, it is
        // computed from StudyPolicy.dailyQuestionTarget(track.name) at each call of this function.
        item { ProfileStatsItem(snapshot, answerStats, offset, dailyTarget, recentHistory)(this) }
        item { MembershipEntryItem(isMember, expiry, onFeature)(this) }
        item { ProfileContactItem(onFeature) }
        item { SupportCardItem(track, onContact, onReview)(this) }
        // Receives the full history and the separate count, not recentHistory, so its pass total
        // can exceed what the stats item sees.
        item { ProfileHistoryItem(snapshot, onFeature, history, count) }
        item { ProfileMembershipItem(isMember) }
        // Only the order of the groups depends on membership: members see the unlocked member
        // group first, and others see free features first with the member group second under a
        // different title. The feature lists themselves are the same in both cases.
        val profileFeatureGroups = if (isMember) {
            listOf(
                Triple("已解锁会员功能", "这些功能已经可以直接使用", MemberFeatures),
                Triple("免费功能", "基础功能随时查看", FreeFeatures)
            )
        } else {
            listOf(
                Triple("免费功能", "基础功能随时查看", FreeFeatures),
                Triple("会员功能", "点击会员功能，直接开通使用", MemberFeatures)
            )
        }
        // Each group adds one header item plus one item per pair. A group whose features are all
        // unsupported by the track still shows its header, with no rows under it.
        profileFeatureGroups.forEach { (title, subtitle, features) ->
            item {
                ProfileGroupHeaderItem(title, subtitle)
            }
            // Filtering happens before pairing, so an unsupported feature leaves no gap. For
            // example, with five free features and one filtered out, the remaining four form two
            // full rows. chunked never yields an empty list, so first() in the key always has an
            // element.
            items(
                items = features.filter { ProGoalContent.supportsFeature(it.route, track) }.chunked(2),
                key = { rowFeatures -> "profile.feature.${rowFeatures.first().route}" }
            ) { rowFeatures ->
                ProfileFeatureRow(rowFeatures, isMember, onFeature)
            }
        }
        // The caller's content sits last, after all feature rows; by default it is an empty
        // composable.
        item { ProfileContentItem(content) }
    }
}

/**
 * Rating and contact card. The two buttons call onReview and onContact directly, and the image
 * path depends on the track through mascotPath.
 */
@Composable
internal fun SupportCard(track: ProTrack, onContact: () -> Unit, onReview: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(28.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.18f))
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProAssetImage(
                    path = mascotPath(track),
                    contentDescription = "Pro 学习伙伴",
                    modifier = Modifier
                        .size(68.dp)
                        .background(softBlue, CircleShape)
                        .padding(3.dp)
                )
                // weight(1f) gives the text column the width left beside the 68dp image, so long
                // text wraps instead of pushing the image out.
                Column(modifier = Modifier.padding(start = 13.dp).weight(1f)) {
                    ProChineseText("支持 Pro 学习伙伴", color = profileText, fontSize = 19.sp, fontWeight = FontWeight.Black)
                    ProChineseText("如果考Patente帮到你，给个评分会帮更多考 Patente 的人看到它。", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // Both buttons take weight(1f), which splits the row evenly around the 10dp gap
            // whatever the label lengths.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onReview,
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.weight(1f).height(48.dp)
                ) { ProChineseText("应用评分入口筹备中", fontWeight = FontWeight.Black) }
                Button(
                    onClick = onContact,
                    colors = ButtonDefaults.buttonColors(containerColor = softBlue, contentColor = primaryBlue),
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.weight(1f).height(48.dp)
                ) { ProChineseText("联系入口筹备中", fontWeight = FontWeight.Black) }
            }
        }
    }
}

// A horizontal row of feature cards, each with an icon, a status label, a title and a subtitle.
@Composable
private fun FeatureRow(
    features: List<ProProfileFeature>,
    free: Boolean,
    isPro: Boolean,
    onClick: (String) -> Unit
) {
    // IntrinsicSize.Min makes the row as tall as its tallest card needs, and each card's
    // fillMaxHeight stretches it to that height. This keeps the cards of a pair level when one
    // subtitle wraps onto more lines.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // free is decided once for the whole row, so all cards in it share one locked state and
        // tint. This relies on each row coming from a single catalogue, which ProProfileScreen
        // ensures by pairing within a group.
        features.forEach { feature ->
            // A card is locked when the feature is not free and the user has no membership.
            val locked = !free && !isPro
            // Locked cards get a fixed accent colour and open ones get PrimaryBlue. The tint
            // drives the card fill, border, icon, badge and footer, each at its own alpha, and
            // free rows use a fainter fill (0.035) than member rows (0.07).
            val tint = if (locked) Color(0xFFF28A23) else PrimaryBlue
            // A locked card opens the membership page.
            Surface(
                onClick = remember(onClick, feature, locked) { { onClick(if (locked) "membership" else feature.route) } },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(20.dp),
                color = tint.copy(alpha = if (free) 0.035f else 0.07f),
                border = BorderStroke(1.dp, tint.copy(alpha = 0.12f))
            ) {
                // heightIn(min = 144.dp) sets a floor for the content. With fillMaxHeight, the
                // column can still grow to the row height set by the taller card.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(12.dp)
                        .heightIn(min = 144.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The badge has three states: 会员 when locked, 免费 for a free row, and 已解锁 for a
                    // member feature the user can open. The weighted Spacer before it pushes it to
                    // the right edge.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ProChineseIcon(
                            feature.icon,
                            contentDescription = null,
                            modifier = Modifier
                                .size(34.dp)
                                .background(tint.copy(alpha = 0.12f), CircleShape)
                                .padding(8.dp),
                            tint = tint
                        )
                        Spacer(Modifier.weight(1f))
                        ProChineseText(
                            if (locked) "会员" else if (free) "免费" else "已解锁",
                            modifier = Modifier
                                .background(tint.copy(alpha = 0.10f), CircleShape)
                                .padding(horizontal = 7.dp, vertical = 4.dp),
                            color = tint,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    ProChineseText(
                        feature.title,
                        color = profileText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    ProChineseText(
                        feature.subtitle,
                        color = profileSecondary,
                        fontSize = 12.sp,
                        lineHeight = 17.sp
                    )

                    // This spacer absorbs the extra height that fillMaxHeight adds, so the footer
                    // sits at the bottom of both cards in a pair.
                    Spacer(Modifier.weight(1f))
                    // The footer label follows locked: locked cards show 开通会员 and open ones show
                    // 进入功能. The weighted text pushes the arrow to the end.
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        ProChineseText(
                            if (locked) "开通会员" else "进入功能",
                            modifier = Modifier.weight(1f),
                            color = tint,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                        ProChineseIcon(
                            Icons.AutoMirrored.Rounded.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = tint
                        )
                    }
                }
            }
        }
        // Keeps a lone card at half width.
        if (features.size == 1) {
            Spacer(Modifier.weight(1f))
        }
    }
}

/** 顶部：'我的'（左）+ 圆形头像按钮（右），点击时调用 [onClick]。*/
@Composable
internal fun ProfileTitle(
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        ProChineseText(
            text = "我的",
            color = ProfileText,
            fontSize = 31.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier.weight(1f)
        )
        // Only this circular Surface is clickable; tapping the title text does nothing.
        Surface(
            onClick = onClick,
            shape = CircleShape,
            color = cardBackground,
            border = BorderStroke(1.dp, cardBorder)
        ) {
            Box(
                modifier = Modifier.size(60.dp),
                contentAlignment = Alignment.Center
            ) {
                // 头像占位。
                Icon(Icons.Filled.Person, contentDescription = null, tint = ProfileSecondary, modifier = Modifier.size(30.dp))
            }
        }
    }
}

/**
 * Sign-in card, with the whole card as one click target that calls onClick. isSignedIn drives the
 * status line, the add-person icon tint, the second pill and the login row text, while isMember
 * changes only the first pill.
 */
@Composable
internal fun ProfileHeader(
    isSignedIn: Boolean,
    isMember: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(32.dp),
        color = cardBackground,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseIcon(
                    imageVector = Icons.Rounded.DirectionsCar,
                    contentDescription = null,
                    modifier = Modifier
                        .size(66.dp)
                        .background(softBlue, RoundedCornerShape(20.dp))
                        .padding(15.dp),
                    tint = primaryBlue
                )
                Column(
                    modifier = Modifier
                        .padding(start = 14.dp)
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    ProChineseText(
                        text = "我的学习",
                        color = profileText,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Black
                    )
                    // maxLines = 1 keeps the status on one line, so the card height does not
                    // change between the two texts.
                    ProChineseText(
                        text = if (isSignedIn) "已登录" else "未登录",
                        color = profileSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1
                    )
                }
                ProChineseIcon(
                    imageVector = Icons.Rounded.PersonAdd,
                    contentDescription = null,
                    modifier = Modifier
                        .size(43.dp)
                        .background(appBackground, CircleShape)
                        .padding(8.dp),
                    tint = if (isSignedIn) primaryBlue else Color(0xFF1687E8)
                )
            }

            // Two status pills sit side by side with no weights, so the second pill is measured
            // with whatever width the first one leaves.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                ProfilePill(
                    text = if (isMember) "冲刺包已开启" else "本机学习记录",
                    background = if (isMember) softBlue else appBackground
                )
                ProfilePill(
                    text = if (isSignedIn) "Pro 账号" else "未登录 · 本机保存",
                    background = appBackground
                )
            }

            // This looks like a separate button but has no click handler of its own, so taps on it
            // reach the card's onClick.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .background(
                        appBackground,
                        RoundedCornerShape(17.dp)
                    )
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ProChineseIcon(
                    imageVector = Icons.Rounded.Login,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = profileText
                )
                ProChineseText(
                    text = if (isSignedIn) "账号已登录" else "使用 Google 或邮箱登录",
                    modifier = Modifier
                        .padding(start = 9.dp)
                        .weight(1f),
                    color = profileText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black
                )
                ProChineseIcon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = profileText
                )
            }
        }
    }
}

/**
 * Shared pill style with one-line text on a rounded background; the caller picks the background
 * colour.
 */
@Composable
private fun ProfilePill(text: String, background: Color) {
    ProChineseText(
        text = text,
        modifier = Modifier
            .background(background, CircleShape)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        color = profileSecondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}

/**
 * Two rows of two tiles. Values are formatted as given, with no clamping or checks: for example,
 * todayAttempted 25 with todayGoal 20 shows 25/20. When hideAccuracy is true, the percent is
 * replaced by a note whatever overallCorrectPercent holds.
 */
@Composable
fun ProfileStats(
    overallAnswered: Int,
    overallCorrectPercent: Int,
    todayAttempted: Int,
    todayGoal: Int,
    weeklyMockPassed: Int,
    weeklyMockGoal: Int,
    hideAccuracy: Boolean = false
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            StatTile("已练题", "$overallAnswered", Icons.Rounded.Checklist, Color(0xFF1687E8), Modifier.weight(1f))
            StatTile("正确率", if (hideAccuracy) "旧记录需核对" else "$overallCorrectPercent%", Icons.Rounded.TrackChanges, primaryBlue, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // todayGoal appears twice, in the title and as the denominator. For example, a goal of
            // 30 with 12 attempted reads 12/30 under 今日30题.
            StatTile("今日${todayGoal}题", "$todayAttempted/$todayGoal", Icons.Rounded.CalendarMonth, Color(0xFFF28A23), Modifier.weight(1f))
            StatTile("模拟通过", "$weeklyMockPassed/$weeklyMockGoal", Icons.Rounded.Timer, Color(0xFF9C48DE), Modifier.weight(1f))
        }
    }
}

// Small card holding a tinted circular icon beside a value and its title.
@Composable
private fun StatTile(title: String, value: String, icon: ImageVector, tint: Color, modifier: Modifier) {
    // The height is fixed at 82dp and both texts are limited to one line, so long values are cut
    // rather than making the tile taller.
    Surface(
        modifier
            .height(82.dp),
        RoundedCornerShape(24.dp),
        cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(
                icon, null, Modifier
                    .size(39.dp)
                    .background(tint.copy(alpha = .11f), CircleShape)
                    .padding(9.dp), tint
            )
            Column(Modifier.padding(start = 11.dp)) {
                ProChineseText(value, fontSize = 20.sp, fontWeight = FontWeight.Black, color = profileText, maxLines = 1)
                ProChineseText(title, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = profileSecondary, maxLines = 1)
            }
        }
    }
}

/**
 * Entry to the membership page. active chooses between a status line and an invitation, and the
 * whole card calls onClick.
 */
@Composable
internal fun MembershipEntry(
    active: Boolean,
    expiry: String,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(28.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProChineseIcon(
                imageVector = Icons.Rounded.WorkspacePremium,
                contentDescription = null,
                modifier = Modifier
                    .size(49.dp)
                    .background(softBlue, CircleShape)
                    .padding(11.dp),
                tint = primaryBlue,
            )
            Column(
                modifier = Modifier
                    .padding(horizontal = 13.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                ProChineseText(
                    text = "考前冲刺包",
                    color = profileText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                )
                ProChineseText(
                    text = if (active) {
                        // The expiry is appended only when it has non-whitespace text. An expiry X
                        // gives 会员已开通 · X, while a whitespace-only expiry gives just 会员已开通.
                        buildString {
                            append("会员已开通")
                            if (expiry.isNotBlank()) {
                                append(" · ").append(expiry)
                            }
                        }
                    } else {
                        "查看 Pro 会员与试用"
                    },
                    color = profileSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                )
            }
            ProChineseIcon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
                tint = profileSecondary,
            )
        }
    }
}

// Clickable dashboard card: tinted round icon, title and value, and a forward arrow.
@Composable private fun DashboardAction(
    title: String,
    value: String,
    icon: ImageVector,
    tint: Color,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(28.dp),
        color = CardBackground,
        border = BorderStroke(1.dp, CardBorder),
        modifier = modifier.height(92.dp)
    ) {
        Row(
            modifier = Modifier.padding(15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            ProChineseIcon(
                icon,
                contentDescription = null,
                modifier = Modifier
                    .size(43.dp)
                    .background(tint.copy(alpha = 0.11f), CircleShape)
                    .padding(10.dp),
                tint = tint
            )
            Column(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ProChineseText(
                    title,
                    color = profileText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                ProChineseText(value, color = tint, fontSize = 19.sp, fontWeight = FontWeight.Black, maxLines = 1)
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, contentDescription = null, tint = profileSecondary, modifier = Modifier.size(17.dp))
        }
    }
}

/**
 * Rounded panel that stacks a caption over the caller's rows. content runs in ColumnScope, so rows
 * can use Column modifiers such as weight or align. The default background is SoftBlue.
 */
@Composable fun ProProfileSettingsGroup(
    title: String,
    color: Color = SoftBlue,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color, RoundedCornerShape(24.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ProChineseText(title, color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(start = 7.dp, bottom = 3.dp))
        // The 2dp spacing separates the caller's rows, and the caption's extra 3dp bottom padding
        // sets it slightly apart from the first row.
        content()
    }
}

// Tappable settings card: tinted icon, title and value, and a chevron.
@Composable
fun ProProfileSettingsLink(title: String, value: String, icon: ImageVector, tint: Color = PrimaryBlue, onClick: () -> Unit) {
    // The transparent colour lets the parent group's background show through, and the 18dp shape
    // bounds the press highlight. The whole row calls onClick.
    Surface(
        onClick = onClick,
        color = Color.Transparent,
        shape = RoundedCornerShape(18.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProChineseIcon(
                icon,
                null,
                Modifier
                    .size(42.dp)
                    .background(tint.copy(alpha = 0.11f), CircleShape)
                    .padding(10.dp),
                tint,
            )
            // The title and value have no maxLines, so long text wraps and the row grows taller.
            // weight(1f) keeps the chevron at the end.
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                ProChineseText(title, color = ProfileText, fontWeight = FontWeight.Black, fontSize = 16.sp)
                ProChineseText(value, color = ProfileSecondary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
            ProChineseText("›", color = tint, fontWeight = FontWeight.Black, fontSize = 24.sp)
        }
    }
}

// Read-only settings row: tinted icon with title and value.
@Composable
fun ProProfileSettingsValue(title: String, value: String, icon: ImageVector, tint: Color = PrimaryBlue) {
    // Same layout as the link but without a Surface, so there is no click target and no chevron.
    // Its transparent background leaves the group's colour visible.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent, RoundedCornerShape(18.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProChineseIcon(
            icon,
            null,
            Modifier
                .size(42.dp)
                .background(tint.copy(alpha = 0.11f), CircleShape)
                .padding(10.dp),
            tint,
        )
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            ProChineseText(title, color = ProfileText, fontWeight = FontWeight.Black, fontSize = 16.sp)
            ProChineseText(value, color = ProfileSecondary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}

// Settings row that pairs a title and subtitle with an icon and a switch.
@Composable
fun ProProfileSettingsToggle(title: String, subtitle: String, icon: ImageVector, checked: Boolean, tint: Color = primaryBlue, changed: (Boolean) -> Unit) {
    // Only the Switch reacts to taps; the row itself is not clickable. The Switch reports the new
    // value through changed and shows whatever checked the caller passes back, so the caller must
    // hold and update the state.
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        ProChineseIcon(icon, null, Modifier.size(42.dp).background(tint.copy(.11f), CircleShape).padding(10.dp), tint)
        Column(Modifier.padding(horizontal = 12.dp).weight(1f)) { ProChineseText(title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black); ProChineseText(subtitle, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
        // The Switch has no visible label of its own, so its modifier is given the title through
        // proChineseSemantics.
        Switch(checked, changed, Modifier.proChineseSemantics(title), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = primaryBlue))
    }
}

/** The way to the support pages and the feedback form. */
@Composable
private fun ProfileContactItem(onFeature: (String) -> Unit) {
    // Tapping sends the support_feedback route through onFeature; the link keeps the default
    // PrimaryBlue tint.
    ProProfileSettingsLink(
        title = "联系与反馈",
        value = "提建议或报告问题",
        icon = Icons.Rounded.Email,
        onClick = { onFeature("support_feedback") },
    )
}

/** Mock exams taken and passed, opening the exam history. */
@Composable
private fun ProfileHistoryItem(
    snapshot: ProPracticeSnapshot,
    onFeature: (String) -> Unit,
    history: List<ProMockHistoryEntry>,
    count: Int,
) {
    // count and the pass total come from different inputs, so they need not agree. For example,
    // count 3, a history with two passed entries and 150 seen ids give 模拟 3 次 · 通过 2 次 · 已练 150 题.
    ProProfileSettingsLink(
        title = "考试记录",
        value = "模拟 $count 次 · 通过 ${history.count { it.passed }} 次 · 已练 ${snapshot.seenIds.size} 题",
        icon = Icons.Rounded.Assessment,
        onClick = { onFeature("exam_history") },
    )
}

/** What membership adds, or that it is on. */
@Composable
private fun ProfileMembershipItem(isMember: Boolean) {
    // Plain text with no click handler; it only describes the lock state of the member cards.
    ProChineseText(
        if (isMember) "会员功能已经全部解锁。" else "会员功能带锁，点击任一会员功能即可开通。",
        color = profileSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** The title of one feature group. */
@Composable
private fun ProfileGroupHeaderItem(title: String, subtitle: String) {
    // The title and subtitle come from the group triple in ProProfileScreen.
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        ProChineseText(title, color = ProfileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
        ProChineseText(subtitle, color = ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Two feature cards of a group; free features are never locked. */
@Composable
private fun ProfileFeatureRow(features: List<ProProfileFeature>, isMember: Boolean, onFeature: (String) -> Unit) {
    // all() is checked over the whole row: a row is free when every feature in it is in
    // FreeFeatures. For a non-member, a member row gets locked true, so each tap on it routes to
    // membership.
    FeatureRow(features, free = features.all { it in FreeFeatures }, isPro = isMember, onClick = onFeature)
}

/** The caller's extra content below the groups. */
@Composable
private fun ProfileContentItem(content: @Composable () -> Unit) {
    // A plain pass-through, so the caller's content becomes its own lazy item after the groups.
    content()
}
