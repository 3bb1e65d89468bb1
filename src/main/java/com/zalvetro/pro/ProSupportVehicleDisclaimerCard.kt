/*
 * Shows an info card stating the rotatable 360° vehicle exterior is a teaching demo only, implying
 * no car-brand partnership or endorsement.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportVehicleDisclaimerCard {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "360°车辆外观",
            "车辆检查中的可旋转外观仅用于教学演示，不代表 ZalveTro Pro 与任何汽车品牌存在合作、赞助或官方背书关系。",
        )
    }
}
