/*
 * Builds the end-of-practice summary screen: a header with a back arrow, the track mascot, a
 * headline, a card with answered, correct and accuracy figures, an inline five-star rating card,
 * and buttons to go back or restart. Accuracy and the question target are worked out from the
 * parameters on each composition and decide whether the celebration dialog appears. Remembered
 * flags chain the two dialogs, so the celebration dialog is shown first and closing it opens the
 * rating dialog. One remembered star count is shared by the inline card and the rating dialog.
 * While the screen is composed, a visibility flag provided through LocalProPracticeVisibility is
 * held at true, and it is set back to false when the screen leaves.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws the completion screen from the finished session's counts; when target is null, the daily
 * target for the track is used instead, and target also picks the label of the main button.
 */
@Composable
fun ProPracticeCompletionScreen(
    modifier: Modifier,
    title: String,
    answered: Int,
    correct: Int,
    track: ProTrack,
    onRestart: () -> Unit,
    onBack: () -> Unit,
    target: Int? = null,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val setProPracticeVisible = LocalProPracticeVisibility.current
    // Keyed on the setter, so the flag is raised on entry and lowered on disposal; if a different
    // setter instance is provided, the old one is set to false before the new one is set to true.
    androidx.compose.runtime.DisposableEffect(setProPracticeVisible) {
        setProPracticeVisible(true)
        onDispose { setProPracticeVisible(false) }
    }
    // Integer division truncates, and the answered == 0 branch avoids dividing by zero; for
    // example, 17 of 19 gives 1700 / 19 = 89, which misses the 90 threshold even though the true
    // ratio is about 89.5%.
    val accuracy = if (answered == 0) 0 else correct * 100 / answered
    // An explicit target wins; otherwise the policy is asked for the track's daily target, looked
    // up by the track's name.
    val effectiveTarget = target ?: StudyPolicy.dailyQuestionTarget(track.name)
    // Both the volume and the quality bar must be met; for example, with a target of 20, answering
    // 20 with 18 correct gives 90 and celebrates, while 20 with 17 correct gives 85 and does not.
    val showCelebration = answered >= effectiveTarget && accuracy >= 90
    // remember has no keys, so this starting value is fixed on first composition. When the target
    // is met without a celebration, the rating dialog opens at once. When a celebration is due, it
    // starts hidden and is opened later by the celebration dialog. Below the target it starts
    // hidden and nothing here raises it.
    val showRatingDialog = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(answered >= effectiveTarget && !showCelebration) }
    // Zero means no star has been chosen yet. The same state drives the inline card and the
    // dialog, so a pick in one appears filled in the other.
    val selectedStars = androidx.compose.runtime.remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Once set by the dialog's submit button, this keeps the rating dialog from showing again for
    // as long as the screen stays composed.
    val ratingSubmitted = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // Seeded once from the celebration condition; it only ever goes from true to false, when the
    // dialog is dismissed or confirmed.
    val showCelebrationDialog = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(showCelebration) }
    // A caller-supplied target labels the button as returning home; otherwise it reads as
    // finishing and returning.
    val completionMenuTitle = if (target != null) "返回首页" else "完成并返回"
    // System back goes to the same onBack callback as the arrow and the main button.
    BackHandler(onBack = onBack)
        Column(
            modifier = modifier.fillMaxSize()
                .background(appBackground)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回")
                }
                ProChineseText(
                    text = "练习完成",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                // Takes up the same width as the back button on the left, so the weighted title
                // stays centred across the row.
                Spacer(modifier = Modifier.size(48.dp))
            }
            ProAssetImage(
                path = mascotPath(track),
                contentDescription = "Pro mascot",
                modifier = Modifier.size(158.dp),
            )
            // The celebratory headline and subtitle replace the normal pair only when
            // showCelebration holds; otherwise the subtitle shows the caller's title.
            ProChineseText(
                text = if (showCelebration) "Passato!" else "今天练得不错",
                fontSize = 30.sp,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.onSurface,
            )
            ProChineseText(
                text = if (showCelebration) "今天这 $answered 题很稳，继续保持这个节奏。" else title,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                color = cardBackground,
                border = BorderStroke(1.dp, cardBorder),
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(13.dp),
                ) {
                    ProChineseText(
                        text = "本次总结",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Equal weights split the row into three same-width tiles.
                        CompletionMetric("完成", answered.toString(), Modifier.weight(1f))
                        CompletionMetric("答对", correct.toString(), Modifier.weight(1f))
                        CompletionMetric("正确率", "$accuracy%", Modifier.weight(1f))
                    }
                }
            }

            // 评价卡片
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = cardBackground,
                border = BorderStroke(1.dp, Color(0xFFFFB800).copy(alpha = 0.28f)),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    ProChineseText(
                        text = "喜欢考Patente Pro吗？给 Pro 评个分吧！",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Stars 1 through the selected count are drawn filled; for example, with 3
                        // selected, stars 1 to 3 are filled and 4 and 5 are outlined.
                        for (i in 1..5) {
                            val isStarSelected = i <= selectedStars.intValue
                            ProChineseIcon(
                                imageVector = if (isStarSelected) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                                contentDescription = "$i 星",
                                modifier = Modifier
                                    .size(36.dp)
                                    .clickable {
                                        // In the inline card a tap acts at once: 4 or 5 stars
                                        // opens the store listing, and anything lower shows a
                                        // thank-you toast. ratingSubmitted is not set here, so the
                                        // rating dialog can still appear later, with these stars
                                        // already filled.
                                        selectedStars.intValue = i
                                        if (i >= 4) {
                                            // FLAG_ACTIVITY_NEW_TASK lets startActivity launch
                                            // from a context that is not an Activity.
                                            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvetro.pro"))
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalvetro.pro"))
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            // The market scheme is tried first; if launching it
                                            // throws, for example because no app handles that
                                            // scheme, the https store page is launched instead.
                                            runCatching { context.startActivity(marketIntent) }
                                                .onFailure { context.startActivity(webIntent) }
                                        } else {
                                            // The toast shows for 1 to 3 stars and opens no store
                                            // page.
                                            ProChineseToast.makeText(context, "感谢您的评分，我们会继续优化！", Toast.LENGTH_SHORT).show()
                                        }
                                    },
                                tint = if (isStarSelected) Color(0xFFFFB800) else Color(0xFFD1D5DB),
                            )
                        }
                    }
                }
            }

            // 达标庆祝弹窗
            if (showCelebrationDialog.value && showCelebration) {
                // Shown only while both flags hold. Dismissing it and pressing its button do the
                // same thing: close it and raise the rating dialog, which then appears unless a
                // rating was already submitted.
                AlertDialog(
                    onDismissRequest = {
                        showCelebrationDialog.value = false
                        showRatingDialog.value = true
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                showCelebrationDialog.value = false
                                showRatingDialog.value = true
                            },
                            modifier = Modifier.fillMaxWidth().height(50.dp),
                            shape = RoundedCornerShape(18.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                        ) {
                            ProChineseText(text = "继续", fontWeight = FontWeight.Black)
                        }
                    },
                    text = {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A fixed medal image is used, unlike the track-dependent mascot
                            // elsewhere on the screen.
                            ProAssetImage(path = "achievements/medaglia_daily_90.png", contentDescription = "90% Medaglia", modifier = Modifier.size(110.dp))
                            ProChineseText(text = "🎉 恭喜获得成就！", color = primaryBlue, fontSize = 22.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                            ProChineseText(text = "90% Medaglia 勋章", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
                            ProChineseText(
                                text = "完成 $answered 题并且正确率达到 90% 以上！",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                lineHeight = 19.sp,
                            )
                        }
                    },
                    shape = RoundedCornerShape(28.dp),
                    containerColor = cardBackground,
                )
            }

            // 5星评分弹窗
            if (showRatingDialog.value && !ratingSubmitted.value) {
                // Dismissing only hides the dialog and leaves ratingSubmitted false. Because
                // nothing else raises showRatingDialog after the celebration dialog is gone, the
                // dialog stays hidden from then on.
                AlertDialog(
                    onDismissRequest = { showRatingDialog.value = false },
                    confirmButton = {
                        // 选了星级后才显示提交按钮
                        if (selectedStars.intValue > 0) {
                            // The confirm slot stays empty until at least one star is picked, so
                            // the dialog cannot be submitted with zero stars.
                            Button(
                                onClick = {
                                    ratingSubmitted.value = true
                                    showRatingDialog.value = false
                                    if (selectedStars.intValue >= 4) {
                                        // This uses the same market-then-web fallback as the
                                        // inline card, but here it runs only on submit and only
                                        // for 4 or more stars.
                                        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvetro.pro"))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalvetro.pro"))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        runCatching { context.startActivity(marketIntent) }
                                            .onFailure { context.startActivity(webIntent) }
                                    } else {
                                        ProChineseToast.makeText(context, "感谢您的反馈，我们会继续优化！", Toast.LENGTH_SHORT).show()
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().height(48.dp),
                                shape = RoundedCornerShape(16.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                            ) {
                                // The label follows the current pick, so the button names the
                                // action it will take: store for 4 or 5 stars, plain submit
                                // otherwise.
                                ProChineseText(
                                    text = if (selectedStars.intValue >= 4) "去商店评分" else "提交",
                                    fontWeight = FontWeight.Black,
                                )
                            }
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showRatingDialog.value = false }) {
                            // Postpones the rating without marking it submitted; this behaves the
                            // same as dismissing the dialog.
                            ProChineseText(text = "稍后再说")
                        }
                    },
                    text = {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            ProAssetImage(path = mascotPath(track), contentDescription = "Pro mascot", modifier = Modifier.size(76.dp))
                            ProChineseText(
                                text = "为考Patente Pro打个分吧！",
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Black,
                                color = MaterialTheme.colorScheme.onSurface,
                                textAlign = TextAlign.Center,
                            )
                            ProChineseText(
                                text = "你刚刚完成了 $answered 道题，体验如何？给个好评支持 Pro 吧！",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                lineHeight = 19.sp,
                            )
                            // 星级选择
                            Row(
                                modifier = Modifier.padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                for (i in 1..5) {
                                    val isStarSelected = i <= selectedStars.intValue
                                    // Stars in the dialog only record the pick. The store or toast
                                    // action is left to the submit button, unlike the inline card,
                                    // where it fires on the tap itself.
                                    ProChineseIcon(
                                        imageVector = if (isStarSelected) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                                        contentDescription = "$i 星",
                                        modifier = Modifier
                                            .size(38.dp)
                                            .clickable { selectedStars.intValue = i },
                                        tint = if (isStarSelected) Color(0xFFFFB800) else Color(0xFFD1D5DB),
                                    )
                                }
                            }
                            // Zero matches neither range, so no hint line is shown until a star is
                            // picked; 1 to 3 show a thank-you line and 4 to 5 show an encouraging
                            // line in the primary colour.
                            when (selectedStars.intValue) {
                                in 1..3 -> ProChineseText(
                                    text = "我们会继续改进，为您带来更好的刷题体验！",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                in 4..5 -> ProChineseText(
                                    text = "⭐ 太棒了！您的 5 星好评是 Pro 最大的动力！",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Black,
                                    color = primaryBlue,
                                )
                            }
                        }
                    },
                    shape = RoundedCornerShape(28.dp),
                    containerColor = cardBackground,
                )
            }

            // The main action leaves through the same onBack used by the arrow and system back;
            // only its label changes with target.
            Button(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
            ) {
                ProChineseText(text = completionMenuTitle, fontWeight = FontWeight.Black)
            }
            // Restarting is left entirely to the caller's onRestart; this screen resets none of
            // its own remembered state.
            Button(
                onClick = onRestart,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = cardBackground,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ),
            ) {
                ProChineseText(text = "再练一次", fontWeight = FontWeight.Black)
        }
    }
    }

/**
 * Draws one summary tile, with a small label above a large value. The caller's modifier comes
 * first in the chain, so a weight from the row applies before the rounded background and the inner
 * padding.
 */
@Composable
private fun CompletionMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(appBackground, RoundedCornerShape(18.dp))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ProChineseText(
            text = label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        ProChineseText(
            text = value,
            fontSize = 21.sp,
            fontWeight = FontWeight.Black,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
