/*
 * Holds one pair of linked questions, each split into segments, with Chinese notes on how the two
 * differ, the rule behind them and a memory contrast. It also turns the raw change-type code into
 * a Chinese title for display.
 */
package com.zalvetro.pro

data class ProContrastPair(
    val id: String,
    val questionAId: String,
    val questionBId: String,
    val changeType: String,
    val difficulty: Int,
    val aSegments: List<ProContrastSegment>,
    val bSegments: List<ProContrastSegment>,
    val differenceZh: String,
    val ruleExplanationZh: String,
    val memoryContrastZh: String,
    val contentVersion: Int,
    val reviewStatus: String,
    val qualityScore: Double
) {
    /**
     * Computed again on each read from changeType. Any code not listed, including an empty or
     * misspelled one, falls back to the generic key-word-change title.
     */
    val changeTypeTitle: String
        get() = when (changeType) {
            "vehicle_type" -> "车辆类型"
            "permission_prohibition" -> "允许与禁止"
            "increase_decrease" -> "增加与减少"
            "condition_exception" -> "条件与例外"
            "obligation_possibility" -> "必须与可以"
            "scope_absolute" -> "范围与绝对词"
            "license_category" -> "驾照类型"
            "direction_position" -> "方向与位置"
            "number_unit" -> "数字与单位"
            "negation" -> "否定变化"
            "subject_object" -> "主体与对象"
            "sign_meaning" -> "标志含义"
            "fermata_sosta" -> "停车术语"
            "road_definition" -> "道路定义"
            else -> "重点词变化"
        }
}
