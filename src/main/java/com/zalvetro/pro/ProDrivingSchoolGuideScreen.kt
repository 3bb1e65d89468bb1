package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import java.time.Instant
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.Link

/** The rows of one list of the guide: each a title with its detail. */
internal fun JSONObject.rows(name: String): List<Pair<String, String>> =
    getJSONArray(name).let { array -> List(array.length()) { array.getJSONObject(it).let { row -> row.getString("title") to row.getString("detail") } } }

/** A titled card of guide rows. */
@Composable
internal fun ProGuideSection(title: String, icon: ImageVector, accent: Color, rows: List<Pair<String, String>>) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Icon(icon, null, tint = accent)
                ProChineseText(title, Modifier.padding(start = 8.dp), color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
            }
            rows.forEach { (head, detail) ->
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    ProChineseText(head, color = profileText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    ProChineseText(detail, color = profileSecondary, fontSize = 13.sp)
                }
            }
        }
    }
}

/** The reset marker of the goal: a reset after the guide opened changes it. */
internal fun drivingGuideEpoch(context: Context, track: ProTrack): String =
    context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE).getString(ProLearningResetMarker.key(track.name), "") ?: ""

/**
 * Saves one guide field as {"value","at"} under "<goal>.<key>" of pro_driving_guide. Nothing is
 * written over malformed records, for an invalid value, or after a reset since the guide opened.
 */
internal fun Context.proDrivingGuideSave(track: ProTrack, epoch: String, malformed: Boolean, account: ProDirectAccount, prefs: SharedPreferences?, key: String, value: Any) {
    val goal = track.name
    if (malformed || prefs == null || !ProDrivingGuideFields.valid(goal, key, value) || drivingGuideEpoch(this, track) != epoch) return
    prefs.edit().putString("$goal.$key", JSONObject().put("value", value).put("at", Instant.now().toString()).toString()).commit()
}

/** The stored value of a guide field, or its fallback. */
internal fun drivingGuideValue(prefs: SharedPreferences, track: ProTrack, key: String): Any =
    ProDrivingGuideFields.field(prefs.all["${track.name}.$key"], track.name, key)?.get("value") ?: ProDrivingGuideFields.fallback(key)

/** Up to three quotes of driving schools, each summed from its amounts. */
@Composable
internal fun ProDrivingGuideCostCalculator(guide: JSONObject, prefs: SharedPreferences, track: ProTrack, revision: Int, onSaved: (String, Any) -> Unit) {
    // Read anew after each save (revision), as are the fields and totals below.
    val count = remember(track, revision) { (drivingGuideValue(prefs, track, "quote:count") as Number).toInt() }
    val labels = mapOf("name" to "驾校名称", "registration" to "报名费", "includedDriving" to "含练车", "extraDriving" to "加练费用", "examVehicle" to "考试用车", "other" to "其他")
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText("费用与报价对比", color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (1..3).forEach { n -> FilterChip(selected = count == n, onClick = { onSaved("quote:count", n) }, label = { ProChineseText("$n 家") }) }
        }
        (1..count).forEach { n ->
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ProDrivingGuideFields.quoteFields.forEach { field ->
                        val key = "quote:$n:$field"
                        OutlinedTextField(
                            value = drivingGuideValue(prefs, track, key) as String,
                            onValueChange = { onSaved(key, ProDrivingGuideFields.limited(it, if (field == "name") 160 else 80)) },
                            label = { ProChineseText(labels.getValue(field)) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    val total = ProDrivingGuideFields.quoteFields.filter { it != "name" }
                        .sumOf { ProDrivingGuideFields.amount(drivingGuideValue(prefs, track, "quote:$n:$it") as String) ?: 0.0 }
                    ProChineseText("合计 € ${"%.2f".format(total)}", color = primaryBlue, fontWeight = FontWeight.Black)
                }
            }
        }
    }
}

/** A few questions whose answers point to doing it yourself or to a driving school. */
@Composable
internal fun ProDrivingGuideRouteQuiz(guide: JSONObject) {
    val questions = guide.getJSONArray("routeQuiz")
    val answers = remember(guide) { mutableStateOf(mapOf<Int, String>()) }
    val shown = remember(guide) { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        for (i in 0 until questions.length()) {
            val question = questions.getJSONObject(i)
            ProChineseText(question.getString("question"), color = profileText, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val options = question.getJSONArray("options")
                for (j in 0 until options.length()) {
                    val option = options.getJSONObject(j)
                    FilterChip(selected = answers.value[i] == option.getString("route"), onClick = { answers.value = answers.value + (i to option.getString("route")) }, label = { ProChineseText(option.getString("label")) })
                }
            }
        }
        Button(onClick = { shown.value = true }, enabled = answers.value.size == questions.length(), modifier = Modifier.fillMaxWidth(), content = guideRouteLabel)
        if (shown.value) {
            val route = if (answers.value.values.count { it == "school" } * 2 >= answers.value.size) "school" else "self"
            ProChineseText(guide.getJSONObject("routes").getString(route), color = primaryBlue, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * The registration guide of the goal: its stage, steps to tick, documents, the driving-school
 * checks, the cost calculator, the route quiz, phrases and official links. Fields are kept in
 * pro_driving_guide.
 */
@Composable
internal fun ProDrivingSchoolGuideScreen(track: ProTrack, account: ProDirectAccount, onBack: () -> Unit) {
    val context = LocalContext.current
    val guide = remember(track) { runCatching { ProDrivingGuideContent.load(context, track.name) }.getOrNull() }
    val prefs = remember(context) { context.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE) }
    val revision = remember { mutableIntStateOf(0) }
    val epoch = remember(track) { drivingGuideEpoch(context, track) }
    val malformed = remember(track, revision.intValue) {
        prefs.all.any { (raw, value) -> raw.startsWith("${track.name}.") && ProDrivingGuideFields.field(value, track.name, raw.removePrefix("${track.name}.")) == null }
    }
    DisposableEffect(prefs) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> revision.intValue++ }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        ProDrivingGuidePrefsDisposable(prefs, listener)
    }
    val page = rememberSaveable(track.name) { mutableStateOf("") }
    val back = { if (page.value.isNotEmpty()) page.value = "" else onBack() }
    BackHandler(onBack = back)
    val save = { key: String, value: Any -> context.proDrivingGuideSave(track, epoch, malformed, account, prefs, key, value); revision.intValue++ }
    LazyColumn(Modifier.fillMaxSize().background(appBackground), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (guide == null) {
            item { Button(onClick = onBack, content = guideBackLabel) }
            item { ProChineseText("攻略暂时无法读取。", color = errorRed) }
            return@LazyColumn
        }
        item { with(ProDrivingGuideTitleItem(back, guide, page)) { invoke() } }
        if (malformed) item(content = guideRecordFormatNotice)
        val localRevision = revision.intValue
        when (page.value) {
            "steps" -> {
                val steps = guide.getJSONArray("steps")
                items(steps.length(), key = { "step.$it.$localRevision" }) { index ->
                    val step = steps.getJSONObject(index)
                    val key = "step:${step.getString("id")}"
                    val done = drivingGuideValue(prefs, track, key) == true
                    Surface(onClick = { save(key, !done) }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
                        ProDrivingGuideStepItem(done, index, step)
                    }
                }
            }
            "documents" -> item { with(ProDrivingGuideDocumentsItem(guide)) { invoke() } }
            "school" -> item { with(ProDrivingGuideCheckItem(guide)) { invoke() } }
            "cost" -> item { with(ProDrivingGuideCostItem(guide, prefs, track, context, epoch, malformed, account, revision)) { invoke() } }
            "quiz" -> item { with(ProDrivingGuideRouteQuizItem(guide)) { invoke() } }
            "phrases" -> item { ProGuideSection("意大利语问价", androidx.compose.material.icons.Icons.Rounded.Translate, primaryBlue, guide.rows("phrases")) }
            "official" -> item { ProGuideSection("官方办事入口", androidx.compose.material.icons.Icons.Rounded.Link, primaryBlue, guide.rows("officialLinks")) }
            else -> {
                val stage = drivingGuideValue(prefs, track, "stage")
                val stages = guide.getJSONArray("stages")
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        ProChineseText("我现在在哪一步", color = profileText, fontWeight = FontWeight.Black)
                        for (i in 0 until stages.length()) {
                            val row = stages.getJSONObject(i)
                            FilterChip(selected = stage == row.getString("id"), onClick = { save("stage", row.getString("id")) }, label = { ProChineseText(row.getString("title")) })
                        }
                    }
                }
                val pages = listOf("steps" to guide.getString("stepsTitle"), "documents" to guide.getString("documentTitle"), "school" to "驾校全包怎么选",
                    "cost" to "费用与报价对比", "quiz" to "帮我选路线", "phrases" to "意大利语问价", "official" to "官方办事入口")
                items(pages.size) { index ->
                    val (id, title) = pages[index]
                    Surface(onClick = { page.value = id }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
                        ProChineseText(title, Modifier.padding(16.dp), color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
                item(content = guideDisclaimerNotice)
            }
        }
    }
}
