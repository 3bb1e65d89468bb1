/*
 * Builds offline study-helper text for a ProTrack: a history key per owner, four starter questions
 * for each track, and a fixed local reply.
 */
package com.zalvetro.pro

object ProGlobalTeacherContext {
    /**
     * Parts are joined with "|", so a null owner on PATENTE_C gives "guest|PATENTE_C|general".
     */
    fun historyKey(owner: String?, goal: ProTrack): String {
        return "${owner ?: "guest"}|${goal.name}|general"
    }

    /**
     * Each named track gets its own four questions, and any other track falls to the generic list.
     */
    fun suggestions(goal: ProTrack): List<String> = when (goal) {
        ProTrack.PATENTE_C -> listOf("载重车辆制动与缓速器怎么判断？", "安全距离题怎么快速判断？", "货物装载题要注意哪些关键词？", "autocarro 和 rimorchio 有什么区别？")
        ProTrack.PATENTE_D -> listOf("乘客上下车题要注意什么？", "安全距离题怎么快速判断？", "客车的制动题怎么判断？", "autobus 和 rimorchio 有什么区别？")
        ProTrack.CQC_MERCI -> listOf("驾驶与休息时间题如何区分？", "货物装载题要注意什么？", "tachigrafo 的题怎么读？", "CQC Merci 考多少题，允许错几题？")
        ProTrack.CQC_PERSONE -> listOf("乘客运输题要注意什么？", "驾驶与休息时间题如何区分？", "tachigrafo 的题怎么读？", "CQC Persone 考多少题，允许错几题？")
        ProTrack.CAP_KB -> listOf("trasporto di persone 是什么意思？", "CAP KB 考多少题，允许错几题？", "taxi 和 noleggio con conducente 怎么区分？", "A、B、C 三个选项怎么对照着读？")
        else -> listOf("这个驾照考多少题，允许错几题？", "安全距离题怎么快速判断？", "哪个词最关键？", "如何安排今天的复习？")
    }

    /**
     * The image check comes first, so CAP_KB with an image gets the image reply; without one,
     * CAP_KB gets the A/B/C reading tip and other tracks the Vero/Falso tip.
     */
    fun localAnswer(goal: ProTrack, hasImage: Boolean): String = if (hasImage) {
        "当前学习目标是 ${goal.label}。暂时无法联网识别这张图，先看清图中的题干、标志、标线、车辆位置和箭头，再打开当前驾照的对应原题核对。图片里的答案和规则尚未确认。"
    } else if (goal == ProTrack.CAP_KB) {
        "当前学习目标是 CAP KB。先读完整意大利语题干，再对照 A、B、C 的不同条件，留意 non、pu\u00f2、deve、vietato。当前离线提示没有判定具体选项，请以本题官方答案为准。"
    } else {
        "当前学习目标是 ${goal.label}。先抓题干关键词，再看是在问可以、必须、禁止还是是否正确。留意 non、pu\u00f2、deve、vietato，再对照当前驾照的官方原题与解析判断 Vero/Falso。"
    }
}
