/*
 * Wraps the Compose Icon, Image and Text composables so that every label, spoken description and
 * displayed string first passes through ProChineseDisplay.text, using the language tag of the
 * first locale in the current configuration. Icon and Image overloads convert only a non-null
 * description, so a null one still reaches Compose as null. The String ProChineseText wraps its
 * text and hands it to the AnnotatedString overload, which does the conversion. The choice button
 * and the semantics modifier build on the same conversion path. Because the conversion reads
 * LocalContext and LocalConfiguration, each function here is @Composable and can run only during
 * composition.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Passes every argument to Icon unchanged except contentDescription, which is converted to the
 * display script first.
 */
@Composable
fun ProChineseIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription?.let { proChineseDescription(it) },
        modifier = modifier,
        tint = tint,
    )
}

/**
 * Same as the ImageVector overload, for a Painter source.
 */
@Composable
fun ProChineseIcon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        painter = painter,
        contentDescription = contentDescription?.let { proChineseDescription(it) },
        modifier = modifier,
        tint = tint,
    )
}

/**
 * Same as the ImageVector overload, for an ImageBitmap source.
 */
@Composable
fun ProChineseIcon(
    bitmap: ImageBitmap,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        bitmap = bitmap,
        contentDescription = contentDescription?.let { proChineseDescription(it) },
        modifier = modifier,
        tint = tint,
    )
}

/**
 * The parameter is called description rather than contentDescription, and it is converted before
 * it reaches Image. The other defaults match Image's own defaults.
 */
@Composable
fun ProChineseImage(
    painter: Painter,
    description: String?,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
) {
    Image(
        painter = painter,
        contentDescription = description?.let { proChineseDescription(it) },
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter,
    )
}

/**
 * Only the bitmap overload accepts filterQuality. It defaults to FilterQuality.Low and is
 * forwarded to Image unchanged.
 */
@Composable
fun ProChineseImage(
    bitmap: ImageBitmap,
    description: String?,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
    filterQuality: FilterQuality = FilterQuality.Low,
) {
    Image(
        bitmap = bitmap,
        contentDescription = description?.let { proChineseDescription(it) },
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter,
        filterQuality = filterQuality,
    )
}

@Composable
fun ProChineseImage(
    imageVector: ImageVector,
    description: String?,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
) {
    Image(
        imageVector = imageVector,
        contentDescription = description?.let { proChineseDescription(it) },
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter,
    )
}

/**
 * Calls semantics on the receiver, so the returned modifier keeps the caller's chain and adds the
 * converted text as the node's contentDescription.
 */
@Composable
fun Modifier.proChineseSemantics(value: String): Modifier {
    val context = LocalContext.current
    // Only the first locale of the configuration's list decides the script. Any further locales
    // the user has set are ignored.
    val languageTag = LocalConfiguration.current.locales[0].toLanguageTag()
    val text = ProChineseDisplay.text(context, value, languageTag)
    return semantics {
        contentDescription = text
    }
}

/**
 * The text in the script of the primary locale (ProChineseDisplay.text), read through
 * LocalConfiguration like proChineseSemantics.
 */
@Composable
fun String.orTraditionalDisplay(): String =
    ProChineseDisplay.text(LocalContext.current, this, LocalConfiguration.current.locales[0].toLanguageTag())

/**
 * A spoken label in the display script.
 */
@Composable
fun proChineseDescription(value: String): String = value.orTraditionalDisplay()

/**
 * Text, with its Chinese shown in the script of the primary locale. The parameters are Text's.
 */
@Composable
fun ProChineseText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    // The arguments are passed by position, so they depend on the AnnotatedString overload keeping
    // this same parameter order. Any styles in the plain string case are empty, so the converted
    // text is always shown without spans.
    ProChineseText(AnnotatedString(text), modifier, color, fontSize, fontWeight, textDecoration, textAlign, lineHeight, overflow, maxLines, style)
}

/**
 * The styles stay where the converted text keeps the length of the original; otherwise the plain
 * converted text is shown.
 */
@Composable
fun ProChineseText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    // The conversion runs only on the raw characters. Span and paragraph ranges are index offsets
    // into that text, which is why the length check below is needed.
    val converted = text.text.orTraditionalDisplay()
    Text(
        text = if (converted.length == text.length) {
            AnnotatedString(converted, text.spanStyles, text.paragraphStyles)
        } else {
            // If the length changes, for example from 6 characters to 5, the old offsets could
            // point past the end or at the wrong characters. In that case every span and paragraph
            // style is dropped, and only the whole-text parameters below apply.
            AnnotatedString(converted)
        },
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        style = style,
    )
}

/**
 * One option of a three-choice question, its key before the Italian text when showKey is set; the
 * selected one takes selectedBackground.
 */
@Composable
fun ProChineseChoiceButton(
    option: ProCapOption,
    selected: Boolean,
    onClick: () -> Unit,
    showKey: Boolean = false,
    selectedBackground: Color = primaryBlue,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // When selected, the background and border both use selectedBackground and the content turns
    // white. Otherwise the button is white with black content and a black border at 18% alpha.
    // When enabled is false, Surface does not run onClick.
    Surface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        color = if (selected) selectedBackground else Color.White,
        contentColor = if (selected) Color.White else Color.Black,
        border = BorderStroke(1.dp, if (selected) selectedBackground else Color.Black.copy(alpha = 0.18f)),
    ) {
        // With showKey set, a key K and an Italian text T become "K. T". The whole label then goes
        // through the display-script conversion, and it is bold only when selected.
        ProChineseText(
            if (showKey) "${option.key}. ${option.italian}" else option.italian,
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
