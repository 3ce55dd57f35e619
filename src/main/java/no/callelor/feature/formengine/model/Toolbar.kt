/*
 * Title and subtitle for a toolbar; the subtitle defaults to an empty string.
 */
package no.callelor.feature.formengine.model

data class Toolbar(
        val title: String,
        val subtitle: String = ""
)
