/*
 * Holds fifteen captured values and, when called with a LazyListScope, passes them and that scope
 * to proVerifiedPatternStudyLambda. This lets the values serve as a list-content builder.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Argument order must match proVerifiedPatternStudyLambda. Five fields are ProPatternStudyState
 * and two are Boolean, so a swapped pair would still compile.
 */
internal class ProVerifiedPatternStudyLambda3(
    private val `$learningGuideActivity`: List<Question>,
    private val `$visibleCurrentUnitInfo`: List<SubjectUnitInfo>,
    private val `$isExtreme`: Boolean,
    private val `$capLearningStrategy`: ProPatternStudyState,
    private val `$capTrapMap`: ProPatternStudyState,
    private val `$capOptionColorMap`: ProPatternStudyState,
    private val `$capPatternFilters`: List<ProVerifiedPatternFilter>,
    private val `$selectedPatternFilter$delegate`: MutableState<ProVerifiedPatternFilter>,
    private val `$isRecoveryMode`: ProPatternStudyState,
    private val `$boolean`: ProPatternStudyState,
    private val `$hasMathSpyGlasses`: List<ProVerifiedPattern>,
    private val `$playTurboAssist`: ProVocabularySpeech,
    private val `$coroutineContext`: Boolean,
    private val `$lifeBelt`: Function1<Question, Unit>,
    private val `$lowScanTopicSequentialMode`: Function1<Boolean, Unit>
) : Function1<LazyListScope, Unit> {
    /**
     * Each call rebuilds content from the same captured values, with only the scope differing.
     */
    override fun invoke(p1: LazyListScope): Unit {
        return proVerifiedPatternStudyLambda(
            `$learningGuideActivity`,
            `$visibleCurrentUnitInfo`,
            `$isExtreme`,
            `$capLearningStrategy`,
            `$capTrapMap`,
            `$capOptionColorMap`,
            `$capPatternFilters`,
            `$selectedPatternFilter$delegate`,
            `$isRecoveryMode`,
            `$boolean`,
            `$hasMathSpyGlasses`,
            `$playTurboAssist`,
            `$coroutineContext`,
            `$lifeBelt`,
            `$lowScanTopicSequentialMode`,
            p1
        )
    }
}
