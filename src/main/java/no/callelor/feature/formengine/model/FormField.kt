package no.callelor.feature.formengine.model

/**
 * key is passed up by each subclass, and nothing here checks that it is unique.
 */
sealed class FormItem(val key: String)
