package no.callelor.feature.formengine.model

/**
 * listId is passed up by each subclass, and nothing here checks that it is unique.
 */
sealed class FormField(val listId: String)
