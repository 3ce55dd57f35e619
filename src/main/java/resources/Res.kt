/*
 * Builds this module's drawable and string resources by hand. Each drawable points at a fixed file
 * under ROOT. Each string is found by scanning strings.cvr once for the byte span of its line.
 * Res.drawable and Res.string hold nothing themselves; the extension properties below route to
 * private holders, which are set up on first use.
 */
@file:OptIn(InternalResourceApi::class)

package resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * This module's resources, written by hand in the form the Compose resources plugin generates:
 * the files live under composeResources/resources/ on the classpath.
 */
object Res {
    object drawable

    object string

    /** The other modules' string keys read through Res (hidden holder, see Strings). */
    val Strings: resources.Strings get() = resources.Strings
}

private const val ROOT = "composeResources/resources"
private const val STRINGS_CVR = "$ROOT/values/strings.cvr"

private object Drawables {
    val info_icon = drawable("info_icon.xml")
    val disabled_icon = drawable("disabled_icon.xml")
    val form_icon = drawable("form_icon.xml")
    val dropdownIcon = drawable("dropdownIcon.xml")
    val ic_delete = drawable("ic_delete.xml")
    val ic_edit_calendar = drawable("ic_edit_calendar.xml")
    val add = drawable("add.xml")
    val remove = drawable("remove.xml")

    private fun drawable(file: String) =
        DrawableResource("drawable:$file", setOf(ResourceItem(emptySet(), "$ROOT/drawable/$file", -1, -1)))
}

val Res.drawable.info_icon: DrawableResource get() = Drawables.info_icon
val Res.drawable.disabled_icon: DrawableResource get() = Drawables.disabled_icon
val Res.drawable.form_icon: DrawableResource get() = Drawables.form_icon
val Res.drawable.dropdownIcon: DrawableResource get() = Drawables.dropdownIcon
val Res.drawable.ic_delete: DrawableResource get() = Drawables.ic_delete
val Res.drawable.ic_edit_calendar: DrawableResource get() = Drawables.ic_edit_calendar
val Res.drawable.add: DrawableResource get() = Drawables.add
val Res.drawable.remove: DrawableResource get() = Drawables.remove

private object StringsCvr {
    /** Byte offset and size of each `string|key|base64` line in strings.cvr. */
    private val index: Map<String, Pair<Long, Long>> by lazy {
        // The !! throws if strings.cvr is not on the classpath, so the first string read fails.
        val bytes = Res::class.java.classLoader.getResourceAsStream(STRINGS_CVR)!!.use { it.readBytes() }
        val index = HashMap<String, Pair<Long, Long>>()
        // start and end count bytes, not characters, so the stored offset and size index the file
        // even where a line holds multi-byte UTF-8. For "string|a|QQ==\nstring|b|Qg==", a maps to
        // (0, 13) and the next scan starts at byte 14. The last line needs no newline, because end
        // stops at bytes.size.
        var start = 0
        while (start < bytes.size) {
            var end = start
            while (end < bytes.size && bytes[end] != '\n'.code.toByte()) end++
            val parts = String(bytes, start, end - start, Charsets.UTF_8).split('|')
            // A line that does not split into exactly three parts, such as an empty one, is left
            // out; a key seen twice keeps its later line.
            if (parts.size == 3) index[parts[1]] = start.toLong() to (end - start).toLong()
            start = end + 1
        }
        index
    }

    /**
     * A key missing from the index fails with error; the lazy value then stays unset, so the next
     * read tries again.
     */
    val form_load_failed by lazy { string("form_load_failed") }
    val form_unavailable by lazy { string("form_unavailable") }
    val required_suffix by lazy { string("required_suffix") }
    val emptyTableMessage by lazy { string("emptyTableMessage") }

    private fun string(key: String): StringResource {
        val (offset, size) = index[key] ?: error("no string '$key' in $STRINGS_CVR")
        return StringResource("string:$key", key, setOf(ResourceItem(emptySet(), STRINGS_CVR, offset, size)))
    }
}

val Res.string.form_load_failed: StringResource get() = StringsCvr.form_load_failed
val Res.string.form_unavailable: StringResource get() = StringsCvr.form_unavailable
val Res.string.required_suffix: StringResource get() = StringsCvr.required_suffix
val Res.string.emptyTableMessage: StringResource get() = StringsCvr.emptyTableMessage

/** The table's empty text is this module's own string, read through the Strings holder. */
val Strings.emptyTableMessage: StringResource get() = Res.string.emptyTableMessage
