// Stand-in for the R8 names of members of Material 3 types used by the choice sheet and fields (ModalBottomSheet, default holders, TextFieldColors), handing on to Compose 1.7.3.
@file:OptIn(ExperimentalMaterial3Api::class)

package androidx.compose.ext

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.ed
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

private val composables = ConcurrentHashMap<String, Method>()

/**
 * Calls the static JVM method [name] of [owner] (a composable's compiled form, which takes the
 * composer, `changed` and the $default mask last), picking the overload whose first parameter is
 * [first] when several share the name.
 */
internal fun invokeComposable(owner: String, name: String, first: Class<*>?, vararg args: Any?): Any? {
    val method = composables.getOrPut("$owner.$name/${first?.name}") {
        Class.forName(owner).methods.single { it.name == name && (first == null || it.parameterTypes[0] == first) }
    }
    return try {
        method.invoke(null, *args)
    } catch (e: InvocationTargetException) {
        throw e.targetException
    }
}

/** A $default mask without bit [bit], for a parameter of later versions that 1.7.3 lacks. */
internal fun Int.withoutDefaultBit(bit: Int): Int = (this and ((1 shl bit) - 1)) or ((this ushr (bit + 1)) shl bit)

/**
 * ModalBottomSheet(onDismissRequest, modifier, sheetState, sheetMaxWidth, sheetGesturesEnabled,
 * shape, containerColor, contentColor, tonalElevation, scrimColor, dragHandle, contentWindowInsets,
 * properties, content). sheetGesturesEnabled (mask bit 4) belongs to later versions and is always
 * defaulted: it is dropped here. Dp values travel as Float, colours as packed Longs.
 */
@Suppress("UNUSED_PARAMETER")
fun ed.a(
    onDismissRequest: () -> Unit, modifier: Modifier?, sheetState: SheetState, sheetMaxWidth: Float,
    sheetGesturesEnabled: Boolean, shape: Shape?, containerColor: Long, contentColor: Long, tonalElevation: Float,
    scrimColor: Long, dragHandle: Any?, contentWindowInsets: Any?, properties: ModalBottomSheetProperties?,
    content: Any, composer: Composer, changed: Int, changed1: Int, default: Int,
) {
    // A sheetGesturesEnabled of false is ignored here, so the sheet still drags; the later
    // ModalBottomSheet turns its drag gestures off.
    invokeComposable(
        "androidx.compose.material3.ModalBottomSheetKt", "ModalBottomSheet-dYc4hso", null,
        onDismissRequest, modifier, sheetState, sheetMaxWidth, shape, containerColor, contentColor, tonalElevation,
        scrimColor, dragHandle, contentWindowInsets, properties, content, composer, 0, 0, default.withoutDefaultBit(4),
    )
}

/** SegmentedButtonDefaults.itemShape(index, count, baseShape) */
fun SegmentedButtonDefaults.a(
    index: Int, count: Int, shape: CornerBasedShape?, composer: Composer, changed: Int, default: Int,
): Shape = composer.call {
    itemShape(index, count, if (default.isDefault(2)) baseShape else shape!!)
}

/** OutlinedTextFieldDefaults.colors() */
fun OutlinedTextFieldDefaults.b(composer: Composer, changed: Int): TextFieldColors = composer.call { colors() }

/** TextFieldColors.unfocusedIndicatorColor (the outline of an unfocused field), as its packed Long. */
fun TextFieldColors.a(): Long = unfocusedIndicatorColor.value.toLong()
