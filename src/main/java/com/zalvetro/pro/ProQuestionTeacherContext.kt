/*
 * Builds the context that a question-explaining teacher needs, for true/false questions and for
 * multiple-choice CAP questions. The companion factories read a question and produce the official
 * text, an answer label, a locally assembled explanation and a content signature. `historyKey`
 * then combines the signature with owner, track and id. True/false questions get a computed
 * SHA-256 signature, while CAP questions reuse the signature they already carry.
 */
package com.zalvetro.pro

import java.security.MessageDigest

data class ProQuestionTeacherContext(
    val id: String,
    val track: ProTrack,
    val signature: String,
    val officialText: String,
    val answerLabel: String,
    val localAnswer: String,
    val selectedAnswer: Any? = null,
) {
    /**
     * A getter, so the list is rebuilt on each read and always embeds the current `answerLabel`.
     */
    val suggestions: List<String>
        get() = listOf(
            "为什么是 $answerLabel？",
            "这题在问什么？",
            "哪个词最关键？",
            "我容易错在哪里？",
        )

    /**
     * A null owner falls back to "guest", so owner null, track X, id "q1" and signature s give
     * "guest|X|q1|s".
     */
    fun historyKey(owner: String?): String {
        return listOf(owner ?: "guest", track.name, id, signature).joinToString("|")
    }

    companion object {
        fun boolean(
            question: ProQuestion,
            goal: ProTrack,
            selected: Boolean? = null,
        ): ProQuestionTeacherContext? {
            // Returns null when none of the question's tracks belongs to the goal's learning
            // tracks.
            if (question.tracks.none { it in goal.learningTracks() }) return null
            // SHA-256 hex fingerprint of the question content
            val signature = MessageDigest.getInstance("SHA-256")
                .digest(
                    listOf(
                        question.id,
                        question.italian,
                        question.sourceVersion,
                        question.answer.toString(),
                    ).joinToString("\u001f").toByteArray(Charsets.UTF_8),
                )
                .joinToString("") { "%02x".format(it) }
            val explanation = question.explanation
            val answerText = if (question.answer) "VERO" else "FALSO"
            val local = buildList {
                add("官方答案：${answerText}。")
                // The mismatch note is added only when a choice was made and it differs from the
                // official answer.
                if (selected != null && selected != question.answer) {
                    add("你刚才选择了 ${if (selected) "VERO" else "FALSO"}，请对照本题条件和解析。")
                }
                question.chinese?.let(::add)
                explanation?.let {
                    add(it.shortAnswer)
                    add(it.rule)
                    it.correction?.let(::add)
                    it.mnemonic?.let(::add)
                    it.traps.forEach { trap -> add("${trap.cue}：${trap.explanation}") }
                }
            }.joinToString("\n\n")
            return ProQuestionTeacherContext(
                id = question.id,
                track = goal,
                signature = signature,
                officialText = question.italian,
                answerLabel = answerText,
                localAnswer = local,
                selectedAnswer = selected,
            )
        }

        fun cap(question: ProCapQuestion, selected: String? = null): ProQuestionTeacherContext {
            val text = buildString {
                append(question.italian)
                append("\n\n")
                append(question.options.joinToString("\n") { "${it.key}. ${it.italian}" })
            }
            // `first` throws if no option key equals `correctOptionKey`.
            val correctText = question.options.first { it.key == question.correctOptionKey }.italian
            val answer = "选项 ${question.correctOptionKey}"
            return ProQuestionTeacherContext(
                id = question.id,
                track = ProTrack.CAP_KB,
                signature = question.signature,
                officialText = text,
                answerLabel = answer,
                localAnswer = "官方答案：$answer。\n$correctText",
                selectedAnswer = selected,
            )
        }
    }
}
