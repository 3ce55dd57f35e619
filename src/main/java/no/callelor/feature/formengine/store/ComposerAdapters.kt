package no.callelor.feature.formengine.store

import androidx.compose.ext.call
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import no.callelor.feature.formengine.choice.SelectionGroup
import no.callelor.feature.formengine.model.CustomText
import no.callelor.feature.formengine.model.FieldItem
import no.callelor.feature.formengine.model.FormAction
import no.callelor.feature.formengine.model.FormState
import no.callelor.feature.formengine.model.ReadOnlyField
import no.callelor.feature.formengine.model.Attachments
import no.callelor.feature.formengine.model.SubHeader

// Joins between the decompiled FormScreen code, which passes a composer by hand, and the
// source-level composables and types it calls under other names.

/** A read-only note in the form list. */
typealias NoteItem = ReadOnlyField

/** The form's item list: the decompiled FormContent(listState, state, onItemAction). */
@Composable
fun FormElementList(listState: LazyListState, state: FormState, onItemAction: (FormAction) -> Unit) =
    FormContent(listState, state, onItemAction, currentComposer, 0)

/** The field renderers only write the focus holder (a picker puts its field's alias there), so it goes in as MutableState<String>. */
@Suppress("UNCHECKED_CAST")
fun RenderField(value: FieldItem, focusItemId: MutableState<String?>, onItemAction: (FormAction) -> Unit, composer: Composer, changed: Int) =
    composer.call { RenderField(value, focusItemId as MutableState<String>, onItemAction) }

/**
 * changed is never read by these adapters; the wrapped composable receives only its own arguments.
 */
fun renderNoteItem(value: NoteItem, composer: Composer, changed: Int) = composer.call { renderNoteItem(value) }

/**
 * The card is drawn by FormEngineItemCard.ItemCard; this wrapper only adds the composer and
 * changed parameters.
 */
fun ItemCard(value: CustomText, composer: Composer, changed: Int) = composer.call { FormEngineItemCard.ItemCard(value) }

/**
 * An Attachments item is shown as a SelectionGroup that also receives the item actions.
 */
fun renderSelection(value: Attachments, onItemAction: (FormAction) -> Unit, composer: Composer, changed: Int) =
    composer.call { SelectionGroup(value, onItemAction) }

/**
 * header!! throws NullPointerException when header is null.
 */
fun renderSectionHeader(header: SubHeader?, composer: Composer, changed: Int) = composer.call { renderSectionHeader(header!!) }
