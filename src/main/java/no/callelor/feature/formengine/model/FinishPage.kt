package no.callelor.feature.formengine.model

/**
 * A singleton object, so every finish request compares equal to any other.
 */
data object FinishPage : FormIntent()  // User wants to finish the page
