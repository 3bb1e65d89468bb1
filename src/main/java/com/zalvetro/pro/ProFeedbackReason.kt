/*
 * Enumerates feedback reasons, each paired with a Chinese label string, ending with a catch-all
 * other.
 */
package com.zalvetro.pro

enum class ProFeedbackReason(val label: String) {
    translationInaccurate("中文翻译不准确"),
    keywordWrong("关键词不对"),
    explanationUnclear("解释看不懂"),
    imageMismatch("图片不匹配"),
    answerQuestion("答案有疑问"),
    descriptionError("描述有误"),
    noCorrectAnswer("无法选出答案"),
    other("其他"),
}
