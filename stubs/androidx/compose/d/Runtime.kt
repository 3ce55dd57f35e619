// Stand-in for the R8 names of the Compose runtime (androidx.compose.runtime), handing on to Compose 1.7.3.
@file:OptIn(InternalComposeApi::class)

package androidx.compose.d

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.Updater
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ext.call
import androidx.compose.ext.lambdaAs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** Composer. */
typealias s = Composer

/** MutableState; `.b()` reads and `.a(v)` writes it (androidx.compose.ext). */
typealias aR<T> = MutableState<T>

/** Applier. */
typealias c = Applier<*>

/** Composer.Empty. */
object t {
    fun a(): Any = Composer.Empty
}

object m {
    /** invalidApplier() */
    fun a(): Unit = error("Invalid applier")

    /** currentCompositeKeyHash (an Int on 1.7.3). */
    fun b(composer: Composer, changed: Int): Int = composer.compoundKeyHash
}

/** mutableStateOf with its default policy. */
object ci {
    fun <T> a(value: T, policy: SnapshotMutationPolicy<T>?, mask: Int, marker: Any?): MutableState<T> =
        mutableStateOf(value, if (mask and 2 != 0) structuralEqualityPolicy() else policy!!)
}

/** updateChangedFlags (@PublishedApi internal in the runtime). */
object bs {
    private val update = Class.forName("androidx.compose.runtime.RecomposeScopeImplKt")
        .getMethod("updateChangedFlags", Int::class.javaPrimitiveType)

    fun a(flags: Int): Int = update.invoke(null, flags) as Int
}

/** Updater: set(value, block) and reconcile(block). */
object cB {
    fun <V> a(composer: Composer, value: V, block: Any.(V) -> Unit) = Updater<Any>(composer).set(value, block)

    fun a(composer: Composer, block: Any.() -> Unit) = Updater<Any>(composer).reconcile(block)
}

object ab {
    /** LaunchedEffect(key1, block). */
    fun a(key: Any?, block: suspend CoroutineScope.() -> Unit, composer: Composer, changed: Int) =
        composer.call { LaunchedEffect(key, block) }

    /** The scope rememberCoroutineScope stores; it is cancelled when it leaves the composition. */
    fun a(context: CoroutineContext, composer: Composer): CoroutineScope {
        // Unlike the runtime's rememberCoroutineScope, this does not reject a Job inside context.
        // The runtime gives back a scope whose Job has failed with IllegalArgumentException in
        // that case. Here, a Job in context replaces the child Job built from the apply context.
        val applyContext = composer.applyCoroutineContext
        return RememberedCoroutineScope(applyContext + Job(applyContext[Job]) + context)
    }

    private class RememberedCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope, RememberObserver {
        override fun onRemembered() {}
        override fun onForgotten() = cancel()
        override fun onAbandoned() = cancel()
    }
}

/** CompositionLocalProvider(value, content). */
object G {
    /**
     * The changed argument is ignored. call runs CompositionLocalProvider with changed 0 instead
     * of the caller's flags.
     */
    @Suppress("UNCHECKED_CAST")
    fun a(value: ProvidedValue<*>, content: Any, composer: Composer, changed: Int) =
        composer.call { CompositionLocalProvider(value, content.lambdaAs<@Composable () -> Unit>()) }
}

/** ProvidedValue.$stable. */
object bo {
    @JvmField
    val a: Int = ProvidedValue::class.java.getField("\$stable").getInt(null)
}
