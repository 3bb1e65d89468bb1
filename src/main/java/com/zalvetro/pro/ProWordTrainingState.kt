/*
 * Holds a word-training session as Compose state, so composables that read these fields recompose
 * when they change.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * A new instance is an unstarted session: empty deck and choices, position zero and no selection.
 */
internal class ProWordTrainingState { val deck: MutableState<List<LanguageHint>> = mutableStateOf(emptyList<LanguageHint>()); val position: MutableIntState = mutableIntStateOf(0); val started: MutableState<Boolean> = mutableStateOf(false); val selected: MutableState<String?> = mutableStateOf<String?>(null); val choices: MutableState<List<String>> = mutableStateOf(emptyList<String>()) }
