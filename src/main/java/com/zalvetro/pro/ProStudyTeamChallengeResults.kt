package com.zalvetro.pro

// 결과 화면에서 필요한 점수/리뷰/리더보드를 한 번에 표현하는 모델입니다.
data class ProStudyTeamChallengeResults(
    val unlocked: Boolean,
    val myScore: Int?,
    val leaderboard: List<ProStudyTeamLeaderboardEntry>,
    val review: List<ProStudyTeamReviewEntry>,
)
