/*
 * Models a team study answer as either a true/false value or one of the options A, B or C, with
 * raw and decode converting to and from plain values.
 */
package com.zalvetro.pro

sealed class ProStudyTeamAnswer {
    data class BooleanAnswer(val value: Boolean) : ProStudyTeamAnswer()
    data class OptionAnswer(val key: String) : ProStudyTeamAnswer()

    val raw: Any
        get() = when (this) {
            is BooleanAnswer -> value
            is OptionAnswer -> key
        }

    val label: String
        get() = when (this) {
            is BooleanAnswer -> if (value) "Vero" else "Falso"
            is OptionAnswer -> key
        }

    /**
     * Boolean answers fit every track except CAP_KB, and option answers fit only CAP_KB; the key
     * is rechecked because the constructor accepts any string.
     */
    fun belongsTo(goal: ProTrack): Boolean = when (this) {
        is BooleanAnswer -> goal != ProTrack.CAP_KB
        is OptionAnswer -> goal == ProTrack.CAP_KB && key in listOf("A", "B", "C")
    }

    companion object {
        fun decode(value: Any): ProStudyTeamAnswer = when (value) {
            is Boolean -> BooleanAnswer(value)
            is String -> {
                require(value in listOf("A", "B", "C"))
                OptionAnswer(value)
            }
            else -> error("答案选项无效")
        }
    }
}
