// Stand-in for an R8-renamed kotlinx.coroutines holder: ad.a() is the getter of the IO dispatcher.
package kotlinx.coroutines

@Suppress("ClassName")
object ad {
    fun a(): CoroutineDispatcher = Dispatchers.IO
}
