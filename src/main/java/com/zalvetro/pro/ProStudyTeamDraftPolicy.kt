/*
 * Turns draft answers for a ten-question challenge into a JSON envelope tied to a goal and
 * challenge ID, and reads them back. save writes each answer with its signature from the caller's
 * map. load rejects an envelope for another goal or challenge, any item whose signature differs
 * from the map, and malformed event IDs or timestamps. orderedAnswers puts answers into question
 * order. Failed checks throw IllegalArgumentException from require.
 */
package com.zalvetro.pro

import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object ProStudyTeamDraftPolicy {
    fun orderedAnswers(
        answers: List<ProStudyTeamDraftAnswer>,
        questions: List<ProStudyTeamChallengeQuestion>,
    ): List<ProStudyTeamDraftAnswer> {
        // The challenge needs exactly ten distinct question IDs, and answers must be unique per
        // question and drawn from them.
        require(questions.size == 10)
        val questionIDs = questions.map { it.questionId }.toSet()
        require(questionIDs.size == 10)
        require(answers.size <= 10)
        require(answers.map { it.questionId }.toSet().size == answers.size)
        require(answers.all { it.questionId in questionIDs })
        // Iterating questions rather than answers gives question order and skips unanswered ones,
        // e.g. answers for q3 then q1 come back as q1, q3.
        return questions.mapNotNull { question ->
            answers.firstOrNull { it.questionId == question.questionId }
        }
    }

    fun save(
        goal: ProTrack,
        challengeID: String,
        answers: List<ProStudyTeamDraftAnswer>,
        signatures: Map<String, String>,
    ): String {
        // The require runs inside the map, so one answer from another goal aborts the whole save.
        val items = JSONArray(answers.map { answer ->
            require(answer.selectedAnswer.belongsTo(goal))
            JSONObject()
                .put("question_id", answer.questionId)
                .put("selected_answer", answer.selectedAnswer.raw)
                .put("client_event_id", answer.clientEventId)
                .put("answered_at", answer.answeredAt)
                .put("signature", signatures.getValue(answer.questionId))
        })
        return JSONObject()
            .put("goal", goal.name)
            .put("challenge_id", challengeID)
            .put("answers", items)
            .toString()
    }

    fun load(
        text: String,
        goal: ProTrack,
        challengeID: String,
        signatures: Map<String, String>,
    ): List<ProStudyTeamDraftAnswer> {
        val envelope = JSONObject(text)
        require(
            envelope.getString("goal") == goal.name &&
                envelope.getString("challenge_id") == challengeID
        )
        val items = envelope.getJSONArray("answers")
        require(items.length() <= 10)
        val answers = List(items.length()) { index ->
            val item = items.getJSONObject(index)
            val questionID = item.getString("question_id")
            // Items whose question has no entry in signatures are rejected as well.
            val expectedSignature = signatures[questionID]
            require(
                expectedSignature != null &&
                    expectedSignature == item.getString("signature")
            )
            val answer = ProStudyTeamAnswer.decode(item.get("selected_answer"))
            require(answer.belongsTo(goal))
            val clientEventID = item.getString("client_event_id")
            val answeredAt = item.getString("answered_at")
            // Both are parsed only to check their format; the original strings are stored.
            UUID.fromString(clientEventID)
            Instant.parse(answeredAt)
            ProStudyTeamDraftAnswer(
                questionId = questionID,
                selectedAnswer = answer,
                clientEventId = clientEventID,
                answeredAt = answeredAt,
            )
        }
        // Duplicates show up only after every item is built, and any repeated question or event ID
        // rejects the whole draft.
        require(answers.map { it.questionId }.toSet().size == answers.size)
        require(answers.map { it.clientEventId }.toSet().size == answers.size)
        return answers
    }
}
