/*
 * Renders one image card for a knowledge point as a lazy-list item: a rounded 240 dp box holding
 * an asset image, then a row with a hint and a "看图详解 →" link. The class implements a composable
 * function type taking `LazyItemScope`, so an instance can be used where such an item lambda is
 * expected. The image box and the link share the `imageDetail` flag; this class only ever sets it
 * to true and never resets it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 知识点图片卡：点击图片或“看图详解”打开图片详情。
internal class ProEasyLearnImageItem(
    private val imageDetail: MutableState<Boolean>,
    private val image: ProLearningImage
) : @Composable (LazyItemScope) -> Unit{

    /**
     * The `item` scope is not used; the card sizes itself with `fillMaxWidth` instead.
     */
    @Composable
    override fun invoke(item: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // `clip` comes before `background` and `clickable`, so the fill and the press ripple
            // both follow the 24 dp rounded corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(cardBackground)
                    .clickable { imageDetail.value = true },
                contentAlignment = Alignment.Center
            ) {
                // The 8 dp padding keeps the image off the rounded edges, and `titleZh` serves as
                // its accessibility description.
                ProAssetImage(
                    path = image.file,
                    contentDescription = image.titleZh,
                    modifier = Modifier.fillMaxSize().padding(8.dp)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // `weight(1f)` gives the hint all leftover width, so the link keeps its natural
                // size at the right end.
                ProChineseText("点击图片可放大查看“这图是什么”与解题要点", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                ProChineseText(
                    "看图详解 →", modifier = Modifier.clickable { imageDetail.value = true }, color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Black
                )
            }
        }
    }
}
