/*
 * Draws one member row of a lazy list as a MemberCard and runs its four actions on the held
 * coroutine scope. Each action reports its result through the shared message state. Promote and
 * remove also set the shared loading flag and replace the dashboard with a fresh fetch. Nudge and
 * adjust-goal change neither.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProStudyTeamItemContent(
    private val members: List<ProStudyTeamMember>,
    private val today: ProStudyTeamToday?,
    private val team: ProStudyTeamSummary,
    private val account: ProDirectAccount,
    private val scope: CoroutineScope,
    private val service: ProStudyTeamService,
    private val message: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val dashboard: MutableState<ProStudyTeamDashboard?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within members, or this throws.
        val member = members[index]
        // The goal falls back to the team's daily target when today or its snapshot is null. The
        // owner flag compares the account with the team owner, so it is the same on every row.
        MemberCard(
            member = member,
            goal = today?.dailyTargetSnapshot ?: team.dailyTarget,
            isCurrentUser = member.userId == account.userID,
            isOwner = account.userID == team.ownerUserId,
            onNudge = {
                this@ProStudyTeamItemContent.scope.launch {
                    // The invoke parameter named scope hides the CoroutineScope field, which is
                    // why the launch above qualifies it with this.
                    try {
                        service.nudge(member.userId, "用 3 分钟做几题巩固今天的进度。")
                        message.value = "提醒已发送"
                    } catch (error: Throwable) {
                        message.value = error.message ?: "发送提醒失败"
                    }
                }
            },
            onAdjustGoal = {
                this@ProStudyTeamItemContent.scope.launch {
                    try {
                        service.adjustGoal(member.userId, 6, "保持常规节奏")
                        message.value = "目标已同步"
                    } catch (error: Throwable) {
                        message.value = error.message ?: "调整目标失败"
                    }
                }
            },
            onPromote = {
                this@ProStudyTeamItemContent.scope.launch {
                    // The flag is set before both calls so it covers the change and the reload,
                    // and finally clears it on success or failure.
                    loading.value = true
                    try {
                        service.promote(member.userId)
                        // If the change succeeds but this reload throws, the catch shows the
                        // reload's error.
                        dashboard.value = service.dashboard()
                        message.value = "成员权限已更新"
                    } catch (error: Throwable) {
                        message.value = error.message ?: "更新权限失败"
                    } finally {
                        loading.value = false
                    }
                }
            },
            onRemove = {
                this@ProStudyTeamItemContent.scope.launch {
                    loading.value = true
                    try {
                        service.remove(member.userId)
                        dashboard.value = service.dashboard()
                        message.value = "成员已移出班级"
                    } catch (error: Throwable) {
                        message.value = error.message ?: "移出成员失败"
                    } finally {
                        loading.value = false
                    }
                }
            }
        )
    }
}
