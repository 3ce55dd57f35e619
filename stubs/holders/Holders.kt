// Stand-in for the product's obfuscated string holders (outside this module): each key gives its own name.
package holders

import app.holders.Beta
import app.holders.ErrorFactory

fun altSource(holder: Beta): String = "altSource"
suspend fun altSourceSuspend(holder: Beta): String = altSource(holder)
fun defaultSource(holder: Beta): String = "defaultSource"
suspend fun defaultSourceSuspend(holder: Beta): String = defaultSource(holder)

val ErrorFactory.missingFieldKey: String get() = "missingFieldKey"
val ErrorFactory.forestFireKey: String get() = "forestFireKey"
val ErrorFactory.hiddenKey: String get() = "hiddenKey"
val ErrorFactory.harvesterKey: String get() = "harvesterKey"
val ErrorFactory.deviationKey: String get() = "deviationKey"
val ErrorFactory.unnamedKey: String get() = "unnamedKey"
