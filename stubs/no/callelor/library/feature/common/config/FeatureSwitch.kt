// Stand-in for the product's feature switch (outside this module): off until the host turns it on.
package no.callelor.library.feature.common.config

object FeatureSwitch {
    @Volatile
    var enabled: Boolean = false

    fun isEnabled(): Boolean = enabled
}
