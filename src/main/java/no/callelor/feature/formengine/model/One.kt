/*
 * Choice type for a single selection, kept as one shared instance.
 */
package no.callelor.feature.formengine.model

data object One:ChoiceType (){}
