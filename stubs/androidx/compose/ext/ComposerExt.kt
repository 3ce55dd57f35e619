// Stand-in for the R8 names of members of the Compose runtime's Composer, MutableState and ScopeUpdateScope, handing on to Compose 1.7.3.
package androidx.compose.ext

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeUpdateScope

/** Runs a composable with the given composer (the composable lambda's JVM form is (Composer, Int) -> R). */
fun <R> Composer.call(content: @Composable () -> R): R = content.lambdaAs<(Composer, Int) -> R>()(this, 0)

/**
 * Views a composable lambda as the function type it has on the JVM (or back). A plain `as` to a
 * function type checks the arity, which fails on ComposableLambdaImpl: it implements Function2
 * to Function21 at once and is taken as arity 2. This unchecked cast leaves that check out.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.lambdaAs(): T = this as T

/** startRestartGroup */
fun Composer.c(key: Int): Composer = startRestartGroup(key)

/** shouldExecute(parametersChanged, flags) of later runtimes. */
fun Composer.a(parametersChanged: Boolean, flags: Int): Boolean = parametersChanged || !skipping

fun Composer.m() = skipToGroupEnd()

fun Composer.b(key: Int) = startReplaceGroup(key)

fun Composer.h() = endReplaceGroup()

fun Composer.b(value: Any?): Boolean = changed(value)

fun Composer.b(value: Boolean): Boolean = changed(value)

fun Composer.c(value: Any?): Boolean = changedInstance(value)

fun Composer.s(): Any? = rememberedValue()

fun Composer.a(value: Any?) = updateRememberedValue(value)

fun Composer.a(): Applier<*> = applier

fun Composer.b(): Boolean = inserting

fun Composer.o() = startReusableNode()

fun <T> Composer.a(factory: () -> T) = createNode(factory)

fun Composer.p() = useNode()

fun Composer.q() = endNode()

fun Composer.t(): CompositionLocalMap = currentCompositionLocalMap

fun Composer.l(): ScopeUpdateScope? = endRestartGroup()

/** updateScope */
fun ScopeUpdateScope.a(block: (Composer, Int) -> Unit) = updateScope(block)

fun <T> MutableState<T>.b(): T = value

fun <T> MutableState<T>.a(value: T) {
    this.value = value
}
