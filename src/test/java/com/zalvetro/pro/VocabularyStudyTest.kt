package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import java.time.Instant
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

/** The vocabulary jobs, each opened from its card on the profile tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VocabularyStudyTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val guest = ProLearningContext(context, null)
    private val track = ProTrack.PATENTE_C

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    // Starts the app, picks the goal and opens the profile card of the route.
    private fun openFromProfile(card: String, block: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The goal is asked for on the first start only.
            compose.waitUntil(10_000) { listOf("选择你的学习目标", "记录").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
            if (compose.onAllNodesWithText("选择你的学习目标").fetchSemanticsNodes().isNotEmpty()) {
                compose.onNodeWithText("Patente C").performClick()
                passFirstUse(compose)
            }
            compose.waitFor("记录")
            compose.onNodeWithText("我的").performClick()
            compose.waitFor("我的学习")
            scrollTo(card)
            compose.onNodeWithText(card).performClick()
            block()
        }
    }

    @Test
    fun aKeywordIsMarkedMasteredThenItsQuestionsPractised() = openFromProfile("高频词专项") {
        compose.waitFor("先看懂词，再看懂题")
        // The priority words come first: "deve", marked mastered; further down the glossary's "pneumatici" with its meaning.
        compose.onAllNodesWithText("记住").onFirst().performClick()
        compose.onNodeWithText("已掌握").assertExists()
        val preferences = guest.getSharedPreferences("pro_keyword_study.${track.name}", Context.MODE_PRIVATE)
        assertEquals(setOf("deve"), preferences.getStringSet("mastered", emptySet()))
        scrollTo("pneumatici")
        compose.onNodeWithText("轮胎").assertExists()
        // Its questions open as one practice round.
        compose.onAllNodesWithText("开始专项练习").onFirst().performClick()
        compose.waitFor("第 1 / ")
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun thePatternStudyOpensWithItsVerifiedCountAndAnswerSides() = openFromProfile("必对必错技巧词") {
        compose.waitFor("题库规律速通")
        // Built over the goal's ten official questions; the blank catalog rules keep no pattern.
        compose.onNodeWithText("基于 10 道官方真题", substring = true).assertExists()
        compose.onNodeWithText("当前共收录 0 条必错短语").assertExists()
        compose.onNodeWithText("会了").performClick()
        compose.onNodeWithText("当前共收录 0 条必对短语").assertExists()
        compose.onNodeWithText("练习相关真题", substring = true).assertDoesNotExist()
    }

    @Test
    fun theLockedVocabularyFlashCardOpensTheMembershipPageForAnUnpaidUser() = openFromProfile("意语闪记") {
        compose.waitFor("选择学习期限")
        compose.onNodeWithText("开始闪记").assertDoesNotExist()
        assertFalse(guest.getSharedPreferences("pro_vocabulary_flash.${track.name}", Context.MODE_PRIVATE).contains("progress"))
    }

    @Test
    fun aSavedWordIsListedSpokenReopenedAndRemoved() {
        // The device's speech engine speaks Italian.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALIAN)
        val question = ProContentLoader.load(context, "content.v1.json").first { it.id == "1004" }
        setProSavedWord(guest, track, "pneumatici", true, question, meaning = "轮胎")
        openFromProfile("收藏单词") {
            compose.waitFor("收藏单词（1）")
            compose.onNodeWithText("pneumatici").assertExists()
            compose.onNodeWithText("轮胎").assertExists()
            // The engine reports itself started, then reads the word aloud.
            val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            speech.onInitListener.onInit(TextToSpeech.SUCCESS)
            compose.onNodeWithText("朗读").performClick()
            assertEquals("pneumatici", speech.lastSpokenText)
            // A word-training round of the saved words: the word unstarred and starred again, read aloud, its meaning chosen.
            compose.waitFor("当前路线可练")
            compose.onNodeWithText("只练收藏的 10 词").performClick()
            compose.waitFor("第 1 / 1 个词")
            compose.onNodeWithContentDescription("取消收藏单词").performClick()
            assertTrue(proSavedWordIDs(guest, track).isEmpty())
            compose.onNodeWithContentDescription("收藏单词").performClick()
            assertEquals(setOf("pneumatici"), proSavedWordIDs(guest, track))
            compose.onNodeWithText("意大利语朗读").performClick()
            assertEquals("pneumatici", speech.lastSpokenText)
            compose.onNodeWithText("轮胎").performClick()
            compose.waitFor("✓ 答对了")
            val training = guest.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
            assertEquals(1, training.getInt("${track.name}.vocabulary.pneumatici.level", 0))
            compose.onNodeWithText("完成本轮").performClick()
            // Answered, the word is not due again today: the round is over.
            compose.waitFor("本轮已完成，或当前没有到期词汇。")
            // The question it was saved from opens as a practice round.
            compose.onNodeWithText("原题").performClick()
            compose.waitFor("第 1 / 1 题")
            compose.onNodeWithText(question.italian, substring = true).assertExists()
            // Back from the question returns to the saved words.
            compose.onNodeWithContentDescription("返回").performClick()
            compose.waitFor("收藏单词（1）")
        }
        openFromProfile("收藏单词") {
            compose.waitFor("收藏单词（1）")
            compose.onNodeWithContentDescription("删除").performClick()
            compose.waitFor("还没有收藏单词")
            assertTrue(proSavedWordIDs(guest, track).isEmpty())
        }
    }

    @Test
    fun aWordStarredInARandomTrainingRoundIsListedWithItsMeaning() = openFromProfile("收藏单词") {
        compose.waitFor("当前路线可练")
        compose.onNodeWithText("开始本轮（随机 10 词）").performClick()
        compose.onNodeWithContentDescription("收藏单词").performClick()
        val word = proSavedWordIDs(guest, track).single()
        val meaning = ProWordTraining(guest, track, ProContentLoader.load(context, "content.v1.json")).meaning(word)!!
        // Back leaves the round for the list, where the word stands with the meaning the round showed.
        Espresso.pressBack()
        compose.waitFor("收藏单词（1）")
        compose.onNodeWithText(meaning).assertExists()
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun aCapKbWordRoundListsTheCapQuestionsOfTheWordAndOneOpens() {
        startOnTab(compose, ProTrack.CAP_KB, "我的").use {
            compose.waitFor("我的学习")
            scrollTo("收藏单词")
            compose.onNodeWithText("收藏单词").performClick()
            // The words come from the CAP questions.
            compose.waitFor("当前路线可练")
            compose.onNodeWithText("当前路线可练 0 个词与表达。").assertDoesNotExist()
            compose.onNodeWithText("开始本轮（随机 10 词）").performClick()
            compose.waitFor("第 1 / ")
            // Any meaning answers the word; the CAP questions holding it follow, and one opens for practice on the CAP pages.
            val meanings = ProWordTraining(guest, ProTrack.CAP_KB, emptyList()).words.map { it.chinese }
            val option = meanings.first { compose.onAllNodes(hasText(it) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasText(option) and hasClickAction()).onFirst().performClick()
            compose.waitFor("回到真实题目")
            scrollTo("官方正确选项")
            compose.onAllNodesWithText("官方正确选项", substring = true).onFirst().performClick()
            compose.waitFor("退出练习")
            val session = ProPracticeProgress(guest).capProgress()!!.sessions.values.single { it.mode.startsWith("question:") }
            compose.onNodeWithText("1 / 1").assertExists()
            compose.onNodeWithText(session.questions.single().italian, substring = true).assertExists()
        }
    }

    @Test
    fun aWordsEarlierTrainingLevelCarriesIntoItsFirstFlashAnswer() {
        val questions = ProContentLoader.load(context, "content.v1.json").filter { track in it.tracks }
        val items = ProVocabularyContent.items(context, questions.map { ProVocabularyContent.Source(it.id, it.italian, it.chinese) }, track)
        val word = items.first()
        context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE).edit().putInt("${track.name}.vocabulary.${word.italian}.level", 3).commit()
        // Flash progress is stored already, for no word yet.
        context.getSharedPreferences("pro_vocabulary_flash.${track.name}", Context.MODE_PRIVATE).edit().putString("progress_v1", "{}").commit()
        val repository = ProVocabularyFlashRepository(context, items, track)
        assertTrue(repository.start(ProVocabularyFlashMode.REVIEW, hasFullAccess = true))
        repository.answer(repository.session!!.cards.first().itemId)
        assertEquals(4, repository.getProgress().getValue(word.id).masteryLevel)
    }
}

/** Vocabulary flash for a member: a signed-up user whom the backend replacement, answered by this test alone, reports as paid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VocabularyFlashMemberTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aFlashCardIsAnsweredAndRescheduled() {
        stubs.Stubs.start()
        val user = signedUpMember(context)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("选择你的学习目标")
            compose.onNodeWithText("Patente C").performClick()
            passFirstUse(compose)
            compose.waitFor("记录")
            compose.onNodeWithText("我的").performClick()
            compose.waitFor("我的学习")
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("意语闪记"))
            compose.onNodeWithText("意语闪记").performClick()
            compose.waitFor("开始闪记")
            compose.onNodeWithText("开始闪记").performClick()
            compose.onNodeWithText("1 / ", substring = true).assertExists()
            val before = Instant.now()
            // Any option answers the card; its word then has its next review scheduled, so it is not due now.
            val words = listOf("autobus", "carico", "conducente", "cronotachigrafo", "freno", "guida", "pneumatici", "riposo", "veicolo",
                "公交车", "货物", "驾驶员", "行车记录仪", "制动器", "驾驶", "轮胎", "休息", "车辆")
            val option = words.first { compose.onAllNodes(hasText(it) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasText(option) and hasClickAction()).onFirst().performClick()
            // Its next card follows, with no tab bar over the button.
            compose.onNodeWithText("记录").assertDoesNotExist()
            compose.onNodeWithText("下一题").performClick()
            compose.onNodeWithText("2 / ", substring = true).assertExists()
            val progress = ProVocabularyFlashRepository(ProLearningContext(context, user), emptyList(), ProTrack.PATENTE_C).getProgress().values.single()
            assertTrue(progress.nextReviewAt!!.isAfter(before))
            assertFalse(ProVocabularyFlashSrs.isDue(progress))
        }
    }
}
