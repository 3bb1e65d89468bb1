package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Assignment
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private const val GoalPreferences = "pro_learning_goal"
private const val GoalKey = "selected_learning_goal_v1"

/** Lets a feature screen tell ProApp whether it is open (the bottom bar hides meanwhile). */
internal val LocalProFeatureVisibility = staticCompositionLocalOf<(Boolean) -> Unit> { {} }

/** The practice progress that ProApp synchronizes, for the page that shows its sync state. */
internal val LocalProPracticeProgress = staticCompositionLocalOf<ProPracticeProgress> { error("ProApp provides the practice progress") }

/**
 * The app below the loaded content: the chosen learning goal (prefs pro_learning_goal), the practice
 * progress, the team-invite and reminder routes, and the five tabs, all handed to ProAppMainContent.
 */
@Composable
fun ProApp(
    questions: List<ProQuestion>,
    learning: ProLearningBundle,
    images: List<ProLearningImage>,
    examProfiles: List<ProExamProfile>,
    selectedTab: MutableIntState,
    profileListState: LazyListState,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val goalPreferences = remember(context) { context.getSharedPreferences(GoalPreferences, Context.MODE_PRIVATE) }
    val savedGoal = remember(context) { savedLearningGoal(context) }
    val track = remember { mutableStateOf(savedGoal ?: ProTrack.PATENTE_C) }
    val hasSelectedLearningGoal = remember { mutableStateOf(savedGoal != null) }
    val progress = remember(context) { ProPracticeProgress(context) }
    val progressRevision = remember { mutableIntStateOf(0) }
    val notificationRevision = remember { mutableIntStateOf(0) }
    val notificationPractice = remember { mutableStateOf<ProReminderKind?>(null) }
    val teamInviteOpen = remember { mutableStateOf(false) }
    val teamInviteAccount = remember { mutableStateOf(false) }
    val teamInviteMismatch = remember { mutableStateOf(false) }
    val examActive = remember { mutableStateOf(false) }
    val practiceActive = remember { mutableStateOf(false) }
    val featureActive = remember { mutableStateOf(false) }
    val selectTrack: (ProTrack) -> Unit = remember(context) {
        { goal ->
            goalPreferences.edit().putString(GoalKey, goal.name).commit()
            ProReminder.followGoal(context, goal.name)
            track.value = goal
            hasSelectedLearningGoal.value = true
        }
    }

    // A team invite opens the team flow for its own goal; an invite for another goal asks the user
    // to switch first.
    val inviteGoal by ProStudyTeamLinks.pendingGoal.collectAsState()
    LaunchedEffect(inviteGoal, track.value, hasSelectedLearningGoal.value) {
        val goal = inviteGoal ?: return@LaunchedEffect
        if (hasSelectedLearningGoal.value && goal != track.value) {
            teamInviteMismatch.value = true
        } else {
            if (!hasSelectedLearningGoal.value) selectTrack(goal)
            teamInviteOpen.value = true
        }
        ProStudyTeamLinks.pendingGoal.value = null
    }
    // A tapped reminder opens its practice when it belongs to this account and goal.
    val reminder by ProReminderRouteBus.pending.collectAsState()
    LaunchedEffect(reminder, account.userID) {
        val request = reminder ?: return@LaunchedEffect
        if (request.tap.matches(account.userID, track.value)) {
            notificationPractice.value = request.tap.kind
            notificationRevision.intValue++
        }
        ProReminderRouteBus.consume(request)
    }

    // A signed-in account syncs its records when the app opens and after each sign-in.
    LaunchedEffect(progress, account.userID, account.signedIn) {
        if (account.signedIn) ProAppStudySync(progress, account, questions, examProfiles, progressRevision)()
    }

    val goal = track.value
    val goalQuestions = remember(questions, goal) { ProGoalContent.questions(questions, goal) }
    val goalLearning = remember(learning, goal, goalQuestions) { ProGoalContent.learning(learning, goal, goalQuestions) }
    val goalImages = remember(images, goal) { ProGoalContent.images(images, goal) }
    val goalExams = remember(examProfiles, goal) { examProfiles.filter { it.matches(goal) } }
    val tabs = remember {
        listOf(
            Triple("首页", Icons.Rounded.Home, 0),
            Triple("题库", Icons.Rounded.MenuBook, 1),
            Triple("记录", Icons.Rounded.CalendarMonth, 2),
            Triple("模拟考", Icons.Rounded.Assignment, 3),
            Triple("我的", Icons.Rounded.Person, 4),
        )
    }
    // A practice page or a feature screen reports whether it shows; the bottom bar hides meanwhile.
    // Practice pages nest (the completion page inside its practice), so they are counted.
    val practicePages = remember { mutableIntStateOf(0) }
    val setPracticeVisible: (Boolean) -> Unit = remember { { practicePages.intValue += if (it) 1 else -1; practiceActive.value = practicePages.intValue > 0 } }
    val setFeatureVisible: (Boolean) -> Unit = remember { { featureActive.value = it } }
    // The same light scheme as the loading screen.
    MaterialTheme(colorScheme = lightColorScheme(primary = primaryBlue)) {
    CompositionLocalProvider(
        LocalProPracticeVisibility provides setPracticeVisible,
        LocalProFeatureVisibility provides setFeatureVisible,
        LocalProPracticeProgress provides progress,
    ) {
    ProAppMainContent(
        teamInviteMismatch = teamInviteMismatch,
        teamInviteAccount = teamInviteAccount,
        questions = goalQuestions,
        teamInviteOpen = teamInviteOpen,
        notificationPractice = notificationPractice,
        progress = progress,
        syncAccount = account.takeIf { it.signedIn },
        examProfiles = examProfiles,
        track = track,
        progressRevision = progressRevision,
        hasSelectedLearningGoal = hasSelectedLearningGoal,
        selectTrack = selectTrack,
        examActive = examActive,
        practiceActive = practiceActive,
        featureActive = featureActive,
        tabs = tabs,
        tab = selectedTab,
        goalQuestions = goalQuestions,
        goalLearning = goalLearning,
        goalImages = goalImages,
        goalExams = goalExams,
        profileListState = profileListState,
        notificationRevision = notificationRevision,
    )()
    }
    }
}

/** The learning goal chosen on this account, or null before the first choice. */
internal fun savedLearningGoal(context: Context): ProTrack? {
    val saved = context.getSharedPreferences(GoalPreferences, Context.MODE_PRIVATE).getString(GoalKey, null)
    return selectableLearningGoals.firstOrNull { it.name == saved }
}

/**
 * The goal picker shown until a learning goal is chosen.
 */
internal class ProAppSurfaceContent(
    private val selectTrack: (ProTrack) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                ProChineseText("选择你的学习目标", color = profileText, fontSize = 26.sp, fontWeight = FontWeight.Black)
            }
            item {
                ProChineseText("题库、课程和模拟考都会按这个目标显示，之后可以在“我的 → 设置”里更换。", color = profileSecondary, fontSize = 14.sp)
            }
            item { TrackSelector(track = null, onSelect = selectTrack) }
        }
    }
}

/** The icon of one bottom tab. */
internal class ProAppTabIcon(private val tab: Triple<String, ImageVector, Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(tab.second, contentDescription = null)
    }
}

/** The label of one bottom tab. */
internal class ProAppTabLabel(private val tab: Triple<String, ImageVector, Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ProChineseText(tab.first, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** The confirm button of the team-invite goal mismatch dialog: it closes the dialog. */
internal class ProAppTeamInviteMismatchConfirm(private val mismatch: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { mismatch.value = false }) { GotItLabel.run { invoke() } }
    }
}

/** The texts of the team-invite goal mismatch dialog. */
internal object ProAppTexts {
    val teamInviteMismatchTitle: @Composable () -> Unit = {
        ProChineseText("小队邀请属于另一个学习目标", fontWeight = FontWeight.Black)
    }
    val teamInviteMismatchText: @Composable () -> Unit = {
        ProChineseText("请先在“我的 → 设置”里切换到邀请对应的学习目标，再打开邀请链接加入小队。")
    }
    // The labels of a lesson preview's buttons: show the lesson's points, and close the preview.
    val lessonPointsLabel: @Composable RowScope.() -> Unit = { ProChineseText("查看本课要点") }
    val closePreviewLabel: @Composable RowScope.() -> Unit = { ProChineseText("关闭预览") }
}

/**
 * After a team challenge is submitted: syncs the practice progress of a signed-in account, then
 * tells the screens to read progress again.
 */
internal class ProAppStudySync(
    private val progress: ProPracticeProgress,
    private val syncAccount: ProDirectAccount?,
    private val questions: List<ProQuestion>,
    private val examProfiles: List<ProExamProfile>,
    private val progressRevision: MutableIntState,
) : suspend () -> Unit {
    override suspend fun invoke() {
        syncAccount?.let { progress.synchronize(it, questions, examProfiles) }
        progressRevision.intValue++
    }
}
