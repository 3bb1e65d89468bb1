package com.zalvetro.pro

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Assessment
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.CompareArrows
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.FactCheck
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Numbers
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Ids mix casing styles ("driving_guide", "basicKeywordQuiz", and "DAILY" below) and are kept
 * exactly as written, since the id is the only field that is not display text.
 */
private val FreeFeatures = listOf(
    ProProfileFeature(
        id = "driving_guide",
        title = "驾照报名攻略",
        subtitle = "按当前驾照整理材料与办理进度",
        icon = Icons.Rounded.DirectionsCar
    ),
    ProProfileFeature(
        id = "basicKeywordQuiz",
        title = "高频词专项",
        subtitle = "先学常见表达，再练相关真题",
        icon = Icons.Rounded.TextFields
    ),
    ProProfileFeature(
        id = "search",
        title = "题库搜索",
        subtitle = "题号、意语、中文",
        icon = Icons.Rounded.Search
    ),
    ProProfileFeature(
        id = "records",
        title = "学习日历",
        subtitle = "每天的进步看得见",
        icon = Icons.Rounded.CalendarMonth
    ),
    ProProfileFeature(
        id = "saved_words",
        title = "收藏单词",
        subtitle = "重看标记过的词",
        icon = Icons.Rounded.Star
    )
)

/**
 * Arguments here are positional, so each entry must keep the order id, title, subtitle, icon; a
 * swap would still compile and show an id as a title. Icons repeat across entries, so an icon does
 * not identify a feature.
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

val ProfileText: Color
    /**
     * Follows the system dark setting, not any dark flag passed to the app's own theme.
     */
    @Composable get() = if (isSystemInDarkTheme()) {
        MaterialTheme.colorScheme.onSurface
    } else {
        // Fixed light-mode text color, the same whatever light colorScheme is active.
        Color(0xFF081326)
    }

/**
 * Same pattern as ProfileText: theme color in dark mode, a fixed color in light mode.
 */
val ProfileSecondary: Color
    @Composable get() = if (isSystemInDarkTheme()) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        Color(0xFF6F7078)
    }
