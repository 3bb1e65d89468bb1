/*
 * Renders a pill-shaped chip that writes its own value into shared category state when tapped. The
 * chip reads the same MutableState it writes, so one tap recomposes every chip sharing that state,
 * and a chip shows as active when its value equals the state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ProPassBibleCategoryChip(value: String, categoryState: MutableState<String>){
    // Plain string equality, so chips with duplicate values are both shown as active.
    val active=categoryState.value==value
    Surface(modifier = Modifier.clip(RoundedCornerShape(999.dp)).clickable{categoryState.value=value},shape = RoundedCornerShape(999.dp),color=if(active) ProPassAI else Color.White){
        ProChineseText(value,modifier = Modifier.padding(horizontal = 14.dp,vertical = 9.dp),color = if(active) Color.White else ProfileText,fontSize = 13.sp,fontWeight = FontWeight.Bold)
    }
}
