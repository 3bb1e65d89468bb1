/*
 * Fixed set of study tracks, each carrying a label, a subtitle and exactly three recommendation
 * strings in reading order. Entries are compared by identity, and ordinal and values() follow
 * declaration order, so reordering entries changes both.
 */
package com.zalvetro.pro

enum class ProTrack(
    val label: String,
    val subtitle: String,
    val recommendations: List<String>
) {
    PATENTE_C(
        label = "Patente C",
        subtitle = "货车驾驶与货运基础",
        recommendations = listOf(
            "先学：车辆结构、制动与重量尺寸",
            "重点：货物固定、盲区和轮胎",
            "下一步：Patente C 模拟考试"
        )
    ),
    PATENTE_D(
        label = "Patente D",
        subtitle = "公交车、大巴与客运基础",
        recommendations = listOf(
            "先学：乘客安全、车门与紧急出口",
            "重点：公交车辆设备和盲区",
            "下一步：Patente D 模拟考试"
        )
    ),
    CQC_COMMON(
        label = "CQC 公共部分",
        subtitle = "职业驾驶员公共知识",
        recommendations = listOf(
            "先学：行驶时间、休息时间与 tachigrafo",
            "重点：职业风险、节能驾驶和运输文件",
            "下一步：CQC 公共部分模拟"
        )
    ),
    /**
     * Like CQC_PERSONE, this entry names the common part first, so its advice assumes CQC_COMMON
     * is studied before it.
     */
    CQC_MERCI(
        label = "CQC Merci",
        subtitle = "货运职业资格专项",
        recommendations = listOf(
            "先学：CQC 公共部分",
            "重点：货运责任、装载和运输单据",
            "下一步：CQC Merci 专项模拟"
        )
    ),
    CQC_PERSONE(
        label = "CQC Persone",
        subtitle = "客运职业资格专项",
        recommendations = listOf(
            "先学：CQC 公共部分",
            "重点：乘客安全、无障碍和紧急情况",
            "下一步：CQC Persone 专项模拟"
        )
    ),
    /**
     * Unlike the other entries, the first recommendation here points to the official question stem
     * and its A, B, C options rather than a topic.
     */
    CAP_KB(
        label = "CAP KB",
        subtitle = "出租车与租赁客运职业资格",
        recommendations = listOf(
            "先学：官方题干与 A、B、C 选项",
            "重点：出租车与租赁客运知识",
            "下一步：CAP KB 模拟考试"
        )
    )
}
