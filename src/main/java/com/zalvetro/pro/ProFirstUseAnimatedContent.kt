/*
 * Renders the body of one step of a first-use onboarding flow, chosen by the step index that the
 * animated container passes in. Every answer and progress value lives in Compose state objects
 * supplied by the caller, so this class only reads them and writes new values into them, and the
 * caller sees each change on the next recomposition. Steps 0 to 2 record the level, exam timing
 * and weakest area. Step 3 either introduces the question format or runs a left/right reaction
 * check, and steps 4 to 6 show the plan, the daily reminder and the trial offer. Any other index
 * shows the mascot question, which hands all collected answers to chooseMascot.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * ProFirstUse 首次使用引导中 AnimatedContent 每一步的内容。
 */
internal class ProFirstUseAnimatedContent(
    private val levels: List<String>,
    private val track: ProTrack,
    private val account: ProDirectAccount,
    private val levelState: MutableState<String?>,
    private val timingState: MutableState<String?>,
    private val fearState: MutableState<String?>,
    private val directionState: MutableState<String?>,
    private val reactionTimes: SnapshotStateList<Long>,
    private val proofIndexState: MutableIntState,
    private val proofCorrectState: MutableIntState,
    private val proofPassedState: MutableState<Boolean?>,
    private val startedAtState: MutableLongState,
    private val prompts: List<Pair<String, Boolean>>,
    private val goalState: MutableState<ProTrack?>,
    private val notificationStatusState: MutableState<String?>,
    private val showingMembershipState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val preferences: SharedPreferences,
    private val context: Context,
    private val selectTrack: (ProTrack) -> Unit,
    private val choiceState: MutableState<Boolean?>,
    private val drivingAwayState: MutableState<Boolean>,
) {
    /**
     * As an operator extension on AnimatedContentScope, an instance can be called directly as
     * (step) from inside an animated content block.
     */
    @Composable
    internal operator fun AnimatedContentScope.invoke(step: Int) {
        // The column scrolls because some steps, such as the direction test or the five plan
        // cards, can be taller than the screen.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // The small mascot appears only on steps 1, 2, 4 and 6. Step 0 has its own intro card,
            // steps 3 and 5 are left out, and the final step draws a larger mascot of its own.
            if (step in 1..6 && step != 3 && step != 5) {
                Box(Modifier.fillMaxWidth().height(74.dp), contentAlignment = Alignment.CenterEnd) {
                    ProAssetImage(mascotPath(track), "Pro 学习伙伴", Modifier.size(74.dp))
                }
            }
            // Any index outside 0..6, including negative values, falls through to the final
            // mascot-choice branch.
            when (step) {
                0 -> {
                    ProOnboardingHeader("你的意大利语水平怎么样？", "我们会按你的水平安排中文辅助，不会一上来就让你硬考。")
                    val surfaceColor = SoftBlue; val borderColor = PrimaryBlue.copy(alpha = 0.16f)
                    Surface(shape = RoundedCornerShape(22.dp), color = surfaceColor, border = BorderStroke(1.dp, borderColor)) {
                        ProFirstUseIntroContent(track, levelState)
                    }
                    // Picking an option replaces the stored level. Re-tapping stores the same
                    // value again and does not clear it.
                    ProOnboardingOptions(levels, levelState.value) { levelState.value = it }
                }
                1 -> {
                    ProOnboardingHeader("你打算什么时候考理论？", "时间越近，首页会越偏向错题和模拟考。")
                    ProOnboardingOptions(listOf("还没报名", "30天内", "14天内", "7天内", "已经考挂过"), timingState.value) { timingState.value = it }
                }
                2 -> {
                    ProOnboardingHeader("你最怕哪一部分？", "先找到最怕的地方，后面练习才不会乱刷。")
                    // CAP_KB gets four options, without the priority, traffic sign and left/right
                    // choices. Every other track gets six options.
                    val fearOptions = if (track == ProTrack.CAP_KB) listOf("看不懂意大利语", "关键词看不懂", "数字题", "模拟考试时间压力")
                    else listOf("看不懂意大利语", "关键词看不懂", "优先权", "交通标志", "左右方向", "模拟考试时间压力")
                    ProOnboardingOptions(fearOptions, fearState.value) { fearState.value = it }
                }
                3 -> {
                    // CAP_KB never reaches the direction test. It gets a usage entry and a note
                    // instead.
                    if (track == ProTrack.CAP_KB) {
                        ProOnboardingHeader("先认识 CAP KB 三选一", "读完题干和三个选项，选出一个答案，再提交。")
                        ProUsageGuideEntry(track, "开始一题体验")
                        ProOnboardingNote("用自己的官方题认识操作", "体验不计入学习记录，也不会开启试用。可以体验后继续生成学习计划。")
                    } else {
                        ProOnboardingHeader("你分得清左右吗？", "不是考你会不会中文，是看你考试时能不能马上反应 destra / sinistra。")
                        // The option list stays visible until the user claims "分得清". That answer
                        // swaps this branch for the live test on the next recomposition.
                        if (directionState.value != "分得清") {
                            ProOnboardingOptions(listOf("分不清", "分得清"), directionState.value) {
                                // The value is stored before the reset so the branch switch and
                                // the fresh test state take effect in the same recomposition. The
                                // start timestamp is then set to now, so the first reaction time
                                // is measured from the moment the test appears.
                                directionState.value = it
                                // 选择“分得清”时重新开始左右反应测试
                                if (it == "分得清") { proofIndexState.intValue = 0; proofCorrectState.intValue = 0; reactionTimes.clear(); proofPassedState.value = null; startedAtState.longValue = System.currentTimeMillis() }
                            }
                            // This note shows only after an explicit "分不清". While directionState
                            // is still null, only the options are shown.
                            if (directionState.value == "分不清") {
                                ProOnboardingNote("会放进考试准备", "没关系，每天练几分钟，看到 destra / sinistra 就能马上反应。")
                            }
                        } else {
                            Surface(shape = RoundedCornerShape(28.dp), color = CardBackground) {
                                // The test is built from the shared prompt list and the counters
                                // reset above, then called with (). Its results reach the rest of
                                // the flow through those same state objects.
                                ProFirstUseDirectionTest(prompts, reactionTimes, proofIndexState, proofPassedState, startedAtState, proofCorrectState)()
                            }
                            ProChineseText("我其实分不清，加入左右训练", modifier = Modifier.fillMaxWidth().background(SoftBlue, RoundedCornerShape(18.dp)).clickable {
                                // Opting out clears the index, score, timings, pass result and
                                // start time, just like opting in does. Choosing "分得清" again later
                                // therefore starts a new test rather than resuming the old one.
                                directionState.value = "分不清"; proofIndexState.intValue = 0; proofCorrectState.intValue = 0; reactionTimes.clear(); proofPassedState.value = null; startedAtState.longValue = System.currentTimeMillis()
                            }.padding(15.dp), color = TextBlue, fontSize = 14.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                        }
                    }
                }
                4 -> {
                    ProOnboardingHeader("生成你的学习计划", "已为你生成前 5 天学习计划。")
                    // The list index goes to ProFirstUseStep together with each of the five
                    // titles. The third title names the current track through its label.
                    listOf("简单题，先建立信心", "基础规则 + 关键词", "${track.label} 核心知识", "混合练习", "接近真实训练").forEachIndexed { index, title ->
                        Surface(shape = RoundedCornerShape(20.dp), color = CardBackground) { ProFirstUseStep(index, title) }
                    }
                    ProChineseText("前 5 天会保护你\n题目会从简单到接近真实；如果某天正确率太低，第二天不会继续加难。", modifier = Modifier.fillMaxWidth().background(SoftBlue, RoundedCornerShape(18.dp)).padding(15.dp), color = DeepBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
                }
                5 -> {
                    // If no goal has been chosen yet, the current track is used. The daily target
                    // is then looked up by the enum name.
                    val goal = goalState.value ?: track
                    val dailyTarget = StudyPolicy.dailyQuestionTarget(goal.name)
                    // When step 1 was skipped, the header shows the fallback label instead of an
                    // empty quote.
                    val timingLabel = timingState.value ?: "还没确定"
                    ProOnboardingHeader("要不要每天提醒你做今日 $dailyTarget 题？", "每天 10 分钟，慢慢就能看懂题。你刚刚选择的是「$timingLabel」，提醒会按考试远近调整。")
                    Surface(shape = RoundedCornerShape(24.dp), color = CardBackground) { ProFirstUseDailyTargetLambda(dailyTarget)() }
                    // The status text comes from the caller and may be null. It is passed through
                    // unchanged.
                    ProOnboardingNote(notificationStatusState.value, "通知只用于学习提醒，不会影响你继续使用 App。")
                }
                6 -> {
                    val isActive = account.active
                    // account.active only switches the header text. The card below receives the
                    // account and decides its own content.
                    ProOnboardingHeader(if (isActive) "会员功能已解锁" else "新用户可领取 3 天试用", "登录后确认 Pro 试用资格。同一账号和设备仅可领取一次，重新安装不会重置。")
                    Surface(shape = RoundedCornerShape(24.dp), color = CardBackground) { ProFirstUseStepsContent(account, track) }
                    // The button only raises the flag. Opening the membership screen is left to
                    // whoever observes showingMembershipState.
                    TextButton(onClick = { showingMembershipState.value = true }) { ProFirstUseTrialButtonLabel() }
                }
                else -> {
                    // Only an explicit true counts as ready. Both null (not answered) and false
                    // (declined) leave the mascot at normal size.
                    val isReady = choiceState.value == true
                    Column(verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        val scale by animateFloatAsState(if (isReady) 1.08f else 1f, label = "mascot-choice")
                        // When drivingAwayState turns true, the mascot slides 720 px to the left
                        // while its alpha is set to 0 at once.
                        val offset by animateFloatAsState(if (drivingAwayState.value) -720f else 0f, label = "mascot-exit")
                        ProAssetImage(mascotPath(track), "Pro 学习伙伴", Modifier.size(156.dp).graphicsLayer { scaleX = scale; scaleY = scale; translationX = offset; alpha = if (drivingAwayState.value) 0f else 1f })
                        // Three captions follow the three choice states: null asks the question,
                        // true accepts and false declines.
                        ProChineseText(if (choiceState.value == null) "要不要我陪你一起练？" else if (isReady) "太好了！我陪你练" else "好，我先去休息", fontSize = 28.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                        ProChineseText("答题、复习、完成目标时给你反馈。", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp)
                        // The highlighted option is derived from choiceState, so it stays in sync
                        // after the choice is made elsewhere.
                        ProOnboardingOptions(listOf("要，Pro 学习伙伴陪我练", "先不要"), if (choiceState.value == true) "要，Pro 学习伙伴陪我练" else if (choiceState.value == false) "先不要" else null) { label ->
                            // 只接受第一次选择
                            if (choiceState.value != null) return@ProOnboardingOptions
                            // Any label other than "先不要" counts as accepting. The collected level,
                            // timing, fear, goal and proof result are all passed along with that
                            // decision.
                            chooseMascot(scope, choiceState, levels, preferences, context, selectTrack, drivingAwayState, goalState, levelState, timingState, fearState, proofPassedState, label != "先不要")
                        }
                        ProChineseText("以后可以在设置里重新打开。", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                }
            }
            // The fixed bottom spacer keeps the last control from sitting flush against the scroll
            // edge.
            Spacer(Modifier.height(12.dp))
        }
    }
}
