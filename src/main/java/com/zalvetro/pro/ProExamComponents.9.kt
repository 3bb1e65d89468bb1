package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One reviewed exam question with its expandable explanation.
@Composable
fun ProExamReviewCard(number: Int, item: ProExamReviewAnswer) {
    // Keyed on item.id so a card reused for a different question starts collapsed again instead of
    // keeping the previous question's expansion state.
    var expanded by remember(item.id) { mutableStateOf(false) }
    // This one colour marks both the header and the answer summary as right or wrong.
    val color = if (item.correct) successGreen else errorRed
    Surface(
        onClick = { expanded = !expanded },
        shape = RoundedCornerShape(20.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(Modifier.fillMaxWidth().padding(15.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseText("第 $number 题", color = color, fontSize = 13.sp, fontWeight = FontWeight.Black)
                // Questions without a category fall back to their official number, such as "#12".
                ProChineseText(item.category ?: "#${item.officialNumber}", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp).weight(1f))
                ProChineseIcon(if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore, if (expanded) "收起解析" else "展开解析", tint = profileSecondary)
            }
            ProChineseText(item.italian, color = profileText, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 21.sp)
            item.options.forEach { option ->
                val optionColor = when {
                    // The correct answer is checked first, so an option the user picked correctly
                    // shows green; red is left for a wrong pick only.
                    option.key == item.correctTitle -> successGreen
                    option.key == item.selectedTitle -> errorRed
                    else -> profileText
                }
                ProChineseText("${option.key}. ${option.italian}", color = optionColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 21.sp)
            }
            // The image takes a fixed 220dp height and is left out when the question has no path.
            item.imagePath?.let { path -> ProOfficialQuestionImage(path, "官方题图", modifier = Modifier.fillMaxWidth().height(220.dp)) }
            ProChineseText("你的答案：${item.selectedTitle}  ·  正确答案：${item.correctTitle}", color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            if (expanded) {
                item.chinese?.let { ProChineseText(it, color = profileSecondary, fontSize = 13.sp, lineHeight = 20.sp) }
                item.explanation?.let { explanation ->
                    ProChineseText(explanation.shortAnswer, color = profileText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
                    ProChineseText(explanation.rule, color = profileSecondary, fontSize = 12.sp, lineHeight = 19.sp)
                    explanation.traps.forEach { trap -> ProChineseText("常见错因：${trap.cue} · ${trap.explanation}", color = profileSecondary, fontSize = 12.sp, lineHeight = 19.sp) }
                    explanation.correction?.let { ProChineseText("正确说法：$it", color = profileSecondary, fontSize = 12.sp) }
                    explanation.mnemonic?.let { ProChineseText("记忆提示：$it", color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }
                // The placeholder appears only when there is no explanation; the Chinese
                // translation above is shown on its own either way.
                if (item.explanation == null) {
                    ProChineseText("本题暂无已验证解析。", color = profileSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}
