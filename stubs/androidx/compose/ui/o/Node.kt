// Stand-in for the R8 names of Compose UI's node factory and setters (androidx.compose.ui.node.ComposeUiNode, @PublishedApi internal), handing on to Compose 1.7.3.
package androidx.compose.ui.o

import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy

@Suppress("UNCHECKED_CAST")
object j_2 {
    private val companion = Class.forName("androidx.compose.ui.node.ComposeUiNode").getField("Companion").get(null)
    private fun member(getter: String): Any = companion.javaClass.getMethod(getter).invoke(companion)

    private val constructor = member("getConstructor") as () -> Any
    private val setModifier = member("getSetModifier") as Any.(Modifier) -> Unit
    private val setLocals = member("getSetResolvedCompositionLocals") as Any.(CompositionLocalMap) -> Unit
    private val setMeasurePolicy = member("getSetMeasurePolicy") as Any.(MeasurePolicy) -> Unit
    private val setKeyHash = member("getSetCompositeKeyHash") as Any.(Int) -> Unit

    /** Constructor */
    fun a(): () -> Any = constructor
    /** SetModifier */
    fun c(): Any.(Modifier) -> Unit = setModifier
    /** SetResolvedCompositionLocals */
    fun d(): Any.(CompositionLocalMap) -> Unit = setLocals
    /** SetMeasurePolicy */
    fun e(): Any.(MeasurePolicy) -> Unit = setMeasurePolicy
    /** SetCompositeKeyHash */
    fun f(): Any.(Int) -> Unit = setKeyHash
    /** ApplyOnDeactivatedNodeAssertion of later versions; 1.7.3 has no deactivated-node check, so nothing to do. */
    fun g(): Any.() -> Unit = {}
}
