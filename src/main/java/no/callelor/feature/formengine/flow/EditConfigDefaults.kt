/*
 * Builds the default edit settings: navigation bar hidden, editing allowed, points-edit action
 * hidden.
 */
package no.callelor.feature.formengine.flow

import no.callelor.common.EditConfig

fun defaultEditConfig(): EditConfig {
    return EditConfig(
        hideNavigationBar = true,
        allowEdit = true,
        hidePointsEditAction = true
    )
}
