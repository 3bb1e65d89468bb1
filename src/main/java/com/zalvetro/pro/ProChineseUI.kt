package com.zalvetro.pro

import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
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

/**
 * A null description stays null, so the icon is treated as decorative and gets no spoken label.
 * Only a non-null description goes through proChineseDescription.
 */
@Composable
fun ProChineseIcon(
    imageVector: ImageVector,
    description: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        imageVector = imageVector,
        contentDescription = description?.let { proChineseDescription(it) },
        modifier = modifier,
        tint = tint,
    )
}

@Composable
fun ProChineseIcon(
    painter: Painter,
    description: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        painter = painter,
        contentDescription = description?.let { proChineseDescription(it) },
        modifier = modifier,
        tint = tint,
    )
}

/**
 * The same null rule applies to the painter and bitmap overloads.
 */
@Composable
fun ProChineseIcon(
    bitmap: ImageBitmap,
    description: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        bitmap = bitmap,
        contentDescription = description?.let { proChineseDescription(it) },
        modifier = modifier,
        tint = tint,
    )
}

/**
 * Same null rule as the icons. The other parameters are passed on to Image unchanged, with the
 * same defaults.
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
 * Only the bitmap overload takes filterQuality, which defaults to FilterQuality.Low.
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

@Composable
fun Modifier.proChineseSemantics(value: String): Modifier {
    val context = LocalContext.current
    // Only the first, primary locale of the configuration is used. Reading it through
    // LocalConfiguration makes a locale change recompose and recompute the text.
    val languageTag = LocalConfiguration.current.locales[0].toLanguageTag()
    val text = ProChineseDisplay.text(context, value, languageTag)
    // The text is computed during composition because the semantics block is not composable and
    // cannot read LocalContext or LocalConfiguration.
    return semantics {
        contentDescription = text
    }
}
