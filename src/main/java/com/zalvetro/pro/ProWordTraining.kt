package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Word training on the saved-words page: a round of up to ten due words (at random from the goal's
 * words, or the saved ones), one at a time, to star, hear and match with its meaning. Each answer
 * schedules the word's next review in pro_word_training under "<goal>.vocabulary.<word>". On CAP KB
 * the words come from the CAP questions (cap-kb.v1.json), and an answer lists those holding the word.
 */
internal class ProWordTraining(private val context: Context, private val track: ProTrack, questions: List<ProQuestion>) {
    private val preferences = context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
    private val scopeKey = "${track.name}.vocabulary."
    private val glossary = ProPracticeWords.loadDomainGlossary(context) + languageGlossary.map { ProPracticeWordMeaning(it.italian, it.chinese, ProPracticeWords.kind(it.italian)) }
    private val capQuestions = if (track != ProTrack.CAP_KB) emptyList() else
        ProCapCatalog.decode(context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }).questions

    /** The glossary's words that the goal's questions use, with their meanings. */
    val words: List<LanguageHint> = (if (track == ProTrack.CAP_KB) capQuestions.map { it.italian } else ProGoalContent.questions(questions, track).map { it.italian })
        .flatMap { ProPracticeWords.keywords(it, glossary, Int.MAX_VALUE) }
        .distinctBy { ProPracticeWords.lookupKey(it.word) }.map { LanguageHint(it.word, it.meaning) }

    /** The CAP questions whose text holds [word]. */
    private fun holding(word: LanguageHint): List<ProCapQuestion> = capQuestions.filter { question ->
        ProPracticeWords.keywords(question.italian, glossary, Int.MAX_VALUE).any { ProPracticeWords.lookupKey(it.word) == ProPracticeWords.lookupKey(word.italian) }
    }

    fun meaning(word: String): String? = words.firstOrNull { ProPracticeWords.lookupKey(it.italian) == ProPracticeWords.lookupKey(word) }?.chinese

    fun due(word: LanguageHint): Boolean = preferences.getLong("$scopeKey${word.italian}.due", 0) <= System.currentTimeMillis()

    /** Starts a round over the due words of [from]. */
    fun begin(state: ProWordTrainingState, from: List<LanguageHint>) {
        state.deck.value = from.filter(::due).shuffled().take(10)
        state.position.intValue = 0
        state.started.value = true
        show(state)
    }

    private fun show(state: ProWordTrainingState) {
        state.selected.value = null
        // The meaning and three others of the goal's words, in random order.
        state.deck.value.getOrNull(state.position.intValue)?.let { word ->
            state.choices.value = (words.map { it.chinese }.filter { it != word.chinese }.distinct().shuffled().take(3) + word.chinese).shuffled()
        }
    }

    /** The page of the round's current word. */
    fun items(
        scope: LazyListScope,
        state: ProWordTrainingState,
        word: LanguageHint,
        saved: MutableState<Set<String>>,
        engine: MutableState<TextToSpeech?>,
        ready: MutableState<Boolean>,
        openCapQuestion: (ProCapQuestion) -> Unit,
    ) = with(scope) {
        item { WordTrainingWordHeader(state.position, state.deck, word, saved, context, track)(this) }
        item { WordSpeakButton(context, word, engine, ready)(this) }
        val choices = state.choices.value
        items(choices.size, contentType = WordTrainingNullContentType) { WordTrainingItemButton(choices, state.selected, word, scopeKey, preferences).invoke(this, it) }
        if (state.selected.value != null) {
            item { ResultFeedback(word, state.selected)(this) }
            val real = holding(word)
            items(real.size, WordTrainingItemKey({ it.id }, real), WordTrainingContentType(WordTrainingNullContentType, real)) { WordTrainingItemCard(real, openCapQuestion).invoke(this, it) }
            item {
                Button(onClick = { state.position.intValue++; show(state) }, Modifier.fillMaxWidth()) {
                    ProChineseText(if (state.position.intValue == state.deck.value.lastIndex) "完成本轮" else "下一个词")
                }
            }
        }
    }
}
