// Stand-in for the R8 names of Material 3 (androidx.compose.material3), handing on to Compose 1.7.3.
@file:OptIn(ExperimentalMaterial3Api::class)

package androidx.compose.material3

import androidx.compose.ext.call
import androidx.compose.ext.lambdaAs
import androidx.compose.ext.colorOf
import androidx.compose.ext.dpOf
import androidx.compose.ext.isDefault
import androidx.compose.ext.textUnitOf
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.w.f.H

/** MaterialTheme.colorScheme as decompiled code reads it: each getter gives the packed Color (a Long). */
class R8ColorScheme(val scheme: ColorScheme) {
    /** onPrimary */
    fun b(): Long = scheme.onPrimary.value.toLong()
    /** onSurface */
    fun q(): Long = scheme.onSurface.value.toLong()
    /** outlineVariant */
    fun B(): Long = scheme.outlineVariant.value.toLong()
}

/** MaterialTheme */
object dJ {
    /** MaterialTheme.$stable */
    @JvmField
    val b: Int = MaterialTheme::class.java.getField("\$stable").getInt(null)

    /** MaterialTheme.colorScheme */
    fun a(composer: Composer, changed: Int): R8ColorScheme = R8ColorScheme(composer.call { MaterialTheme.colorScheme })

    /** MaterialTheme.typography */
    fun b(composer: Composer, changed: Int): Typography = composer.call { MaterialTheme.typography }
}

/** Text(String, …); the 4th argument (autoSize) belongs to later versions and is always defaulted. */
object hB {
    @Suppress("UNUSED_PARAMETER")
    fun a(
        text: String, modifier: Modifier?, color: Long, autoSize: Any?, fontSize: Long, fontStyle: FontStyle?,
        fontWeight: FontWeight?, fontFamily: FontFamily?, letterSpacing: Long, textDecoration: TextDecoration?,
        textAlign: TextAlign?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        onTextLayout: ((TextLayoutResult) -> Unit)?, style: TextStyle?,
        composer: Composer, changed: Int, changed1: Int, default: Int,
    ) = composer.call {
        val d = default
        Text(
            text = text,
            modifier = if (d.isDefault(1)) Modifier else modifier!!,
            color = if (d.isDefault(2)) Color.Unspecified else colorOf(color),
            fontSize = if (d.isDefault(4)) TextUnit.Unspecified else textUnitOf(fontSize),
            fontStyle = if (d.isDefault(5)) null else fontStyle,
            fontWeight = if (d.isDefault(6)) null else fontWeight,
            fontFamily = if (d.isDefault(7)) null else fontFamily,
            letterSpacing = if (d.isDefault(8)) TextUnit.Unspecified else textUnitOf(letterSpacing),
            textDecoration = if (d.isDefault(9)) null else textDecoration,
            textAlign = if (d.isDefault(10)) null else textAlign,
            lineHeight = if (d.isDefault(11)) TextUnit.Unspecified else textUnitOf(lineHeight),
            overflow = H.of(if (d.isDefault(12)) 1 else overflow),
            softWrap = if (d.isDefault(13)) true else softWrap,
            maxLines = if (d.isDefault(14)) Int.MAX_VALUE else maxLines,
            minLines = if (d.isDefault(15)) 1 else minLines,
            onTextLayout = if (d.isDefault(16)) null else onTextLayout,
            style = if (d.isDefault(17)) LocalTextStyle.current else style!!,
        )
    }
}

/** Button */
object A {
    @Suppress("UNCHECKED_CAST")
    fun a(
        onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, shape: Shape?, colors: ButtonColors?,
        elevation: ButtonElevation?, border: BorderStroke?, contentPadding: PaddingValues?,
        interactionSource: MutableInteractionSource?, content: Any,
        composer: Composer, changed: Int, default: Int,
    ) = composer.call {
        val d = default
        Button(
            onClick = onClick,
            modifier = if (d.isDefault(1)) Modifier else modifier!!,
            enabled = if (d.isDefault(2)) true else enabled,
            shape = if (d.isDefault(3)) ButtonDefaults.shape else shape!!,
            colors = if (d.isDefault(4)) ButtonDefaults.buttonColors() else colors!!,
            elevation = if (d.isDefault(5)) ButtonDefaults.buttonElevation() else elevation,
            border = if (d.isDefault(6)) null else border,
            contentPadding = if (d.isDefault(7)) ButtonDefaults.ContentPadding else contentPadding!!,
            interactionSource = if (d.isDefault(8)) null else interactionSource,
            content = content.lambdaAs<@Composable RowScope.() -> Unit>(),
        )
    }
}

/** OutlinedCard (the card without onClick) */
object L {
    @Suppress("UNCHECKED_CAST")
    fun b(
        modifier: Modifier?, shape: Shape?, colors: CardColors?, elevation: CardElevation?, border: BorderStroke?,
        content: Any, composer: Composer, changed: Int, default: Int,
    ) = composer.call {
        val d = default
        OutlinedCard(
            modifier = if (d.isDefault(0)) Modifier else modifier!!,
            shape = if (d.isDefault(1)) CardDefaults.outlinedShape else shape!!,
            colors = if (d.isDefault(2)) CardDefaults.outlinedCardColors() else colors!!,
            elevation = if (d.isDefault(3)) CardDefaults.outlinedCardElevation() else elevation!!,
            border = if (d.isDefault(4)) CardDefaults.outlinedCardBorder() else border!!,
            content = content.lambdaAs<@Composable ColumnScope.() -> Unit>(),
        )
    }
}

/** rememberModalBottomSheetState (ModalBottomSheet itself is in the choice sheet's stand-ins). */
object ed {
    fun a(
        skipPartiallyExpanded: Boolean, confirmValueChange: ((SheetValue) -> Boolean)?,
        composer: Composer, changed: Int, default: Int,
    ): SheetState = composer.call {
        rememberModalBottomSheetState(
            skipPartiallyExpanded = if (default.isDefault(0)) false else skipPartiallyExpanded,
            confirmValueChange = if (default.isDefault(1)) { _: SheetValue -> true } else confirmValueChange!!,
        )
    }
}
