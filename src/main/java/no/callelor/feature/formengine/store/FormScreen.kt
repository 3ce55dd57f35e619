/*
 * Renders a store-driven form as a scrolling list. The public FormContent(store, ...) collects the
 * store's LoadState, wraps the panel in SheetScaffold when editing, and hands a Loaded FormUiModel
 * to FormElementList. The lower-level FormContent(listState, state, onItemAction, ...) builds the
 * list from a FormState: buildFormContent adds entries in a fixed order, and FormElement picks a
 * renderer for each FormItem subtype. Actions travel up through onItemAction and onAction to
 * store.dispatch, and those carrying a confirmation wait in pendingAction until ConfirmationDialog
 * confirms them. The composer-taking functions pass a changed bitmask with one three-bit group per
 * argument, and it feeds the guard around each body.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package no.callelor.feature.formengine.store

import androidx.compose.b.e.B
import androidx.compose.ext.*
import androidx.compose.b.e.J
import androidx.compose.b.e.aT
import androidx.compose.b.e.bC
import androidx.compose.b.e.bT
import androidx.compose.b.e.x
import androidx.compose.d.aR
import androidx.compose.d.ab
import androidx.compose.d.bo
import androidx.compose.d.bs
import androidx.compose.d.cB
import androidx.compose.d.ci
import androidx.compose.d.s
import androidx.compose.d.t
import androidx.compose.material3.L
import androidx.compose.material3.dJ
import androidx.compose.material3.ed
import androidx.compose.material3.hB
import androidx.compose.ui.s_2
import androidx.compose.ui.w.f.r
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import no.callelor.design.system.components.divider.Divider
import no.callelor.design.system.components.message.banner.Banner
import no.callelor.design.system.components.message.banner.BannerData
import no.callelor.design.system.components.message.banner.BannerType
import no.callelor.design.system.components.message.info.InfoMessage
import no.callelor.design.system.components.modifier.scrollbar
import no.callelor.design.system.components.table.LocalTableState
import no.callelor.design.system.components.table.Table
import no.callelor.design.system.components.table.TableData
import no.callelor.design.system.components.table.rememberTableState
import no.callelor.design.system.components.theme.Dimensions
import no.callelor.feature.formengine.model.CustomText
import no.callelor.feature.formengine.model.FieldItem
import no.callelor.feature.formengine.model.FormAction
import no.callelor.feature.formengine.model.FormItem
import no.callelor.feature.formengine.model.FormState
import no.callelor.feature.formengine.model.SubHeader
import no.callelor.feature.formengine.store.NoteItem
import no.callelor.feature.formengine.model.TableField
import no.callelor.feature.formengine.model.SaveAction
import no.callelor.feature.formengine.model.Attachments
import no.callelor.feature.formengine.model.StringInputItem
import no.callelor.feature.formengine.choice.StringInputSheet
import no.callelor.feature.formengine.store.CallbackEffects.CallbackEffect
import org.jetbrains.a.a.Z
import resources.Strings
import resources.emptyTableMessage
import secondaryTextColor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import no.callelor.common.model.LoadFailed
import no.callelor.common.model.LoadState
import no.callelor.common.model.LoadUnavailable
import no.callelor.common.model.Loaded
import no.callelor.common.model.Loading
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.NavigateBack
import no.callelor.feature.formengine.model.SaveForm
import no.callelor.feature.formengine.model.SubmitForm
import no.callelor.ui.shared.compose.BackHandler
import no.callelor.ui.shared.compose.scroll.LazyListScrollbar
import no.callelor.ui.shared.compose.state.collectState
import no.callelor.ui.shared.compose.widgets.sheet.SheetScaffold
import no.callelor.ui.shared.compose.widgets.status.LoadStateContent
import no.callelor.ui.shared.compose.widgets.status.StatusMessage
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.form_load_failed
import resources.form_unavailable

/**
 * Lays out one section's items with a Divider between neighbours but not after the last one. For
 * three items, indices 0 and 1 each add a Divider, giving two. Its changed argument comes straight
 * from SectionList's content lambda.
 */
private fun SectionColumn(
  items: kotlin.collections.List<FormItem>,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  focusItemId: androidx.compose.d.aR<kotlin.String?>,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  // (changed and 0x11) != 16 is false only when bit 4 is set and bit 0 is clear. For example,
  // changed = 16 gives false, while 17 or 0 give true.
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    val modifier = androidx.compose.b.e.bo.a(Modifier, 0.0F, 1)
    // Emits the column layout node
    val measurePolicy = androidx.compose.b.e.G.a(androidx.compose.b.e.a.c(), Alignment.Start, composer, 0)
    val compositeKeyHash = androidx.compose.d.m.b(composer, 0).hashCode()
    val localMap = composer.t()
    val materialized = s_2.a(composer, modifier)
    val factory = androidx.compose.ui.o.j_2.a()
    if (composer.a() !is androidx.compose.d.c) {
      androidx.compose.d.m.a()
    }
    composer.o()
    if (composer.b()) {
      composer.a(factory)
    }
    else {
      composer.p()
    }
    cB.a(composer, measurePolicy, androidx.compose.ui.o.j_2.e())
    cB.a(composer, localMap, androidx.compose.ui.o.j_2.d())
    cB.a(composer, compositeKeyHash, androidx.compose.ui.o.j_2.f())
    cB.a(composer, androidx.compose.ui.o.j_2.g())
    cB.a(composer, materialized, androidx.compose.ui.o.j_2.c())
    composer.b(-1702758198)
    // Each branch makes its own composer.b/composer.h pair with a distinct key. The last item
    // therefore goes through the same number of calls as the others, even though it adds no
    // Divider.
    items.forEachIndexed { index, element ->
      FormElement(element, onItemAction, focusItemId, composer, 0)
      if (index < items.size - 1) {
        composer.b(-1431989706)
        Divider(null, 0.0F, false, composer, 0, 7)
        composer.h()
      }
      else {
        composer.b(-1431935890)
        composer.h()
      }
    }
    composer.h()
    composer.q()
  }
  else {
    composer.m()
  }

}

/**
 * Passes SectionColumn as the content lambda of L.b, whose modifier chain carries a 16-dp value.
 * The three parameter checks fill dirty before the guard.
 */
private fun SectionList(
  items: kotlin.collections.List<FormItem>,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  focusItemId: androidx.compose.d.aR<kotlin.String?>,
  parentComposer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  val composer = parentComposer.c(-1271178183)
  var dirty = changed
  // Each argument owns three bits starting at bit 1: items uses bits 1-3, onItemAction 4-6 and
  // focusItemId 7-9. A group already set in changed is kept as is. Otherwise the check result
  // picks the higher bit when true and the lower bit when false.
  if ((changed and 6) == 0) {
    dirty = dirty or (if (composer.c(items)) 0b100 else 0b10)
  }
  if ((changed and 48) == 0) {
    dirty = dirty or (if (composer.c(onItemAction)) 0b100000 else 0b10000)
  }
  if ((changed and 384) == 0) {
    dirty = dirty or (if (composer.b(focusItemId)) 0b100000000 else 0b10000000)
  }
  // 147 masks bit 0 and the lowest bit of each group, and equals 146 only when every group holds
  // its lower bit and bit 0 is clear. Worked: SectionListContent passes 384, so with both other
  // checks false dirty = 384 or 2 or 16 = 402, and 402 and 147 = 146, making the first argument
  // false.
  if (composer.a((dirty and 147) != 146, dirty and 1)) {
    L.b(androidx.compose.b.e.bo.a(aT.a(Modifier, androidx.compose.ui.x.g.c(16.0F)), 0.0F, 1), null, null, null, null, androidx.compose.d.d.j_2.a(
    -2074819411, true, { _: ColumnScope, contentComposer: androidx.compose.d.s, contentChanged: kotlin.Int ->
      SectionColumn(items, onItemAction, focusItemId, contentComposer, contentChanged)
    }
    , composer, 54), composer, 196614, 30)
  }
  else {
    composer.m()
  }
  // Registered after the body on both paths. A later rerun re-enters with the same items, callback
  // and focus holder, and bs.a receives the incoming changed with bit 0 forced on.
  composer.l()?.a { restartComposer: androidx.compose.d.s, _: kotlin.Int ->
    SectionList(items, onItemAction, focusItemId, restartComposer, bs.a(changed or 1))
  }

}

/**
 * Sends one FormItem to a renderer by runtime type: FieldItem to RenderField, NoteItem to
 * renderNoteItem, TableField to FormNoticeContent, CustomText to ItemCard and Attachments to
 * renderSelection. SubHeader emits nothing between its paired calls. Only RenderField receives
 * focusItemId, and only RenderField and renderSelection receive onItemAction.
 */
private fun FormElement(
  element: FormItem,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  focusItemId: androidx.compose.d.aR<kotlin.String?>,
  parentComposer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  val composer = parentComposer.c(1272854692)
  var dirty = changed
  if ((changed and 6) == 0) {
    dirty = dirty or (if (composer.b(element)) 0b100 else 0b10)
  }
  if ((changed and 48) == 0) {
    dirty = dirty or (if (composer.c(onItemAction)) 0b100000 else 0b10000)
  }
  if ((changed and 384) == 0) {
    dirty = dirty or (if (composer.b(focusItemId)) 0b100000000 else 0b10000000)
  }
  if (composer.a((dirty and 147) != 146, dirty and 1)) {
    val value: FormItem = element
    // Item types are checked in a fixed order; any type other than those listed, including
    // anything that is not an Attachments, throws NoWhenBranchMatchedException.
    if (value is FieldItem) {
      composer.b(-651891193)
      // RenderField takes value, focusItemId, onItemAction in that order, so the bit groups move
      // to match. Element bits 1-3 stay (0xe), focusItemId bits 7-9 shift right 3 into 4-6 (0x70),
      // and onItemAction bits 4-6 shift left 3 into 7-9 (0x380). For example, a focus bit of 256
      // becomes 32, and an action bit of 16 becomes 128.
      RenderField(value, focusItemId, onItemAction, composer, (0xe and dirty) or (0x70 and (dirty shr 3)) or (0x380 and (dirty shl 3)))
      composer.h()
    }
    else if (value is SubHeader) {
      composer.b(-651756529)
      composer.h()
    }
    else if (value is NoteItem) {
      composer.b(-651631537)
      renderNoteItem(value, composer, 0xe and dirty)
      composer.h()
    }
    else if (value is TableField) {
      composer.b(-651535251)
      FormNoticeContent(value, composer, 0xe and dirty)
      composer.h()
    }
    else if (value is CustomText) {
      composer.b(-651437043)
      ItemCard(value, composer, 0xe and dirty)
      composer.h()
    }
    else {
      if (value !is Attachments) {
        composer.b(-852314391)
        composer.h()
        throw NoWhenBranchMatchedException()
      }
      composer.b(-651337099)
      // renderSelection takes value and then onItemAction, the same order as here, so both groups
      // pass through unshifted.
      renderSelection(value, onItemAction, composer, (0xe and dirty) or (0x70 and dirty))
      composer.h()
    }

  }
  else {
    composer.m()
  }
  composer.l()?.a { restartComposer: androidx.compose.d.s, _: kotlin.Int ->
    FormElement(element, onItemAction, focusItemId, restartComposer, bs.a(changed or 1))
  }

}

/**
 * Shows a TableField under its title in labelLarge at weight W600, with 4 dp below it and 16 dp at
 * the sides. With no rows it shows Strings.emptyTableMessage in the secondary text colour;
 * otherwise it hands element.table to Table. A field whose isVisible is false emits nothing.
 */
private fun FormNoticeContent(
  element: TableField,
  parentComposer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  val composer = parentComposer.c(2143657000)
  var dirty = changed
  if ((changed and 6) == 0) {
    // When bit 3 of changed is clear the element is checked with composer.b, and when it is set
    // with composer.c. Either result fills bits 1-2 as in the other functions.
    dirty = dirty or (if (if ((changed and 8) == 0) composer.b(element) else composer.c(element)) 0b100 else 0b10)
  }
  // (dirty and 3) != 2 is false only when bit 1 is set and bit 0 clear. For example, dirty = 2
  // gives false, while 3 or 4 give true.
  if (composer.a((dirty and 3) != 2, dirty and 1)) {
    if (!(element.isVisible)) {
      // The restart lambda is registered here because the return below skips the registration at
      // the end of the function.
      composer.l()?.a { restartComposer: androidx.compose.d.s, _: kotlin.Int ->
        FormNoticeContent(element, restartComposer, bs.a(changed or 1))
      }
      return
    }

    val modifier = aT.a(androidx.compose.b.e.bo.a(Modifier, 0.0F, 1), 0.0F, androidx.compose.ui.x.g.c(16.0F), 1)
    // Emits the column layout node
    val measurePolicy = androidx.compose.b.e.G.a(androidx.compose.b.e.a.c(), Alignment.Start, composer, 0)
    val compositeKeyHash = androidx.compose.d.m.b(composer, 0).hashCode()
    val localMap = composer.t()
    val materialized = s_2.a(composer, modifier)
    val factory = androidx.compose.ui.o.j_2.a()
    if (composer.a() !is androidx.compose.d.c) {
      androidx.compose.d.m.a()
    }
    composer.o()
    if (composer.b()) {
      composer.a(factory)
    }
    else {
      composer.p()
    }
    cB.a(composer, measurePolicy, androidx.compose.ui.o.j_2.e())
    cB.a(composer, localMap, androidx.compose.ui.o.j_2.d())
    cB.a(composer, compositeKeyHash, androidx.compose.ui.o.j_2.f())
    cB.a(composer, androidx.compose.ui.o.j_2.g())
    cB.a(composer, materialized, androidx.compose.ui.o.j_2.c())
    val title = element.title
    val titleStyle = dJ.b(composer, dJ.b).labelLarge
    val titleWeight = FontWeight.W600
    hB.a(title, aT.a(aT.a(Modifier, 0.0F, 0.0F, 0.0F, androidx.compose.ui.x.g.c(4.0F), 7), androidx.compose.ui.x.g.c(16.0F), 0.0F, 2), 0L, null, 0L, null, titleWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 1572912, 0, 0x1FFBC)
    // Empty rows take the message branch, so Table is reached only with at least one row.
    if (element.table.rows.isEmpty()) {
      composer.b(-597893138)
      val emptyModifier = aT.a(Modifier, androidx.compose.ui.x.g.c(16.0F), 0.0F, 2)
      val emptyText = Z.a(Strings.emptyTableMessage, composer, 0)
      hB.a(emptyText, emptyModifier, secondaryTextColor(dJ.a(composer, dJ.b), composer, 0), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 0x3FFF8)
      composer.h()
    }
    else {
      composer.b(-597665629)
      Table(null, element.table, null, null, true, null, composer, 0x6180 or (TableData.stable shl 3), 41)
      composer.h()
    }
    composer.q()
  }
  else {
    composer.m()
  }
  composer.l()?.a { restartComposer: androidx.compose.d.s, _: kotlin.Int ->
    FormNoticeContent(element, restartComposer, bs.a(changed or 1))
  }

}

/**
 * Entry content for a section header: passes group.header to renderSectionHeader with 0 as
 * changed. buildFormContent adds it only when header is non-null and the section has visible
 * items.
 */
private fun FormSectionGroupContent(
  group: FormSection,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    renderSectionHeader(group.header, composer, 0)
  }
  else {
    composer.m()
  }

}

/**
 * Forwards to SectionList with changed = 384, which presets focusItemId's group (bits 7 and 8), so
 * SectionList skips its own check on it. Its own changed argument only feeds the guard.
 */
private fun SectionListContent(
  items: kotlin.collections.List<FormItem>,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  focusItemId: androidx.compose.d.aR<kotlin.String?>,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    SectionList(items, onItemAction, focusItemId, composer, 384)
  }
  else {
    composer.m()
  }

}

/**
 * Unwraps the FormAction held in SaveAction.action and forwards that, so the save button
 * dispatches the inner action rather than the SaveAction itself.
 */
private fun invokeSaveAction(
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  action: SaveAction,
): kotlin.Unit = onItemAction.invoke(action.action)

/**
 * Button label. The title uses titleMedium at W800, and a non-empty subtitle uses labelMedium at
 * W600. Both are centred and share one colour chosen by isEnabled, with bC.a calls taking 8 dp
 * before and after them.
 */
private fun SaveButtonContent(
  isEnabled: kotlin.Boolean,
  action: SaveAction,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    // Emits the column layout node
    val measurePolicy = androidx.compose.b.e.G.a(androidx.compose.b.e.a.c(), Alignment.Start, composer, 0)
    val compositeKeyHash = androidx.compose.d.m.b(composer, 0).hashCode()
    val localMap = composer.t()
    val materialized = s_2.a(composer, Modifier)
    val factory = androidx.compose.ui.o.j_2.a()
    if (composer.a() !is androidx.compose.d.c) {
      androidx.compose.d.m.a()
    }
    composer.o()
    if (composer.b()) {
      composer.a(factory)
    }
    else {
      composer.p()
    }
    cB.a(composer, measurePolicy, androidx.compose.ui.o.j_2.e())
    cB.a(composer, localMap, androidx.compose.ui.o.j_2.d())
    cB.a(composer, compositeKeyHash, androidx.compose.ui.o.j_2.f())
    cB.a(composer, androidx.compose.ui.o.j_2.g())
    cB.a(composer, materialized, androidx.compose.ui.o.j_2.c())
    bC.a(androidx.compose.b.e.bo.c(Modifier, androidx.compose.ui.x.g.c(8.0F)), composer, 6)

    // Each branch carries its own composer.b key. The colour is dJ.a(...).b() when enabled and
    // dJ.a(...).q() otherwise, and both texts use the result.
    val contentColor: kotlin.Long = if (isEnabled) {
      composer.b(-940372914)
      val color = dJ.a(composer, dJ.b).b()
      composer.h()
      color
    } else {
      composer.b(-940371602)
      val color = dJ.a(composer, dJ.b).q()
      composer.h()
      color
    }
    val titleStyle = dJ.b(composer, dJ.b).titleMedium
    val titleWeight = FontWeight.W800
    hB.a(action.title, J.a.a(Modifier, Alignment.CenterHorizontally), contentColor, null, 0L, null, titleWeight, null, 0L, null, r.d(r.d()), 0L, 0, false, 0, 0, null, titleStyle, composer, 1572864, 0, 0x1FBB8)
    // An empty subtitle takes the else pair and adds no second text. length > 0 is the only test,
    // so a subtitle of spaces is still passed on.
    if (action.subtitle.length > 0) {
      composer.b(913863321)
      val subtitleStyle = dJ.b(composer, dJ.b).labelMedium
      val subtitleWeight = FontWeight.W600
      hB.a(action.subtitle, J.a.a(Modifier, Alignment.CenterHorizontally), contentColor, null, 0L, null, subtitleWeight, null, 0L, null, r.d(r.d()), 0L, 0, false, 0, 0, null, subtitleStyle, composer, 1572864, 0, 0x1FBB8)
      composer.h()
    }
    else {
      composer.b(914362173)
      composer.h()
    }

    bC.a(androidx.compose.b.e.bo.c(Modifier, androidx.compose.ui.x.g.c(8.0F)), composer, 6)
    composer.q()
  }
  else {
    composer.m()
  }

}

/**
 * Shows state.errorMessage in a Banner of type Error. buildFormContent adds this entry only when
 * errorMessage is non-null.
 */
private fun FormErrorMessage(
  state: FormState,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    Banner(aT.a(androidx.compose.b.e.bo.a(Modifier, 0.0F, 1), androidx.compose.ui.x.g.c(16.0F), androidx.compose.ui.x.g.c(4.0F)), BannerData(state.errorMessage, type = BannerType.Error), false, null, composer, 6, 12)
  }
  else {
    composer.m()
  }

}

/**
 * Passes state.topMessage to InfoMessage with a 16-dp modifier value. The entry is added only when
 * topMessage is non-null.
 */
private fun FormTopMessage(
  state: FormState,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    InfoMessage(state.topMessage, aT.a(Modifier, androidx.compose.ui.x.g.c(16.0F)), composer, 48, 0)
  }
  else {
    composer.m()
  }

}

/**
 * Places one button for the SaveAction inside a box. Its enabled flag is action.isEnabled, its
 * click forwards action.action through invokeSaveAction, and its content is SaveButtonContent.
 */
private fun SaveButton(
  action: SaveAction,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  if (composer.a((changed and 0x11) != 16, changed and 1)) {
    val modifier = androidx.compose.b.e.bo.a(androidx.compose.b.e.bo.a(Modifier, 0.0F, 1), null, false, 3)
    // Emits the box layout node
    val measurePolicy = x.a(Alignment.TopStart, false)
    val compositeKeyHash = androidx.compose.d.m.b(composer, 0).hashCode()
    val localMap = composer.t()
    val materialized = s_2.a(composer, modifier)
    val factory = androidx.compose.ui.o.j_2.a()
    if (composer.a() !is androidx.compose.d.c) {
      androidx.compose.d.m.a()
    }
    composer.o()
    if (composer.b()) {
      composer.a(factory)
    }
    else {
      composer.p()
    }
    cB.a(composer, measurePolicy, androidx.compose.ui.o.j_2.e())
    cB.a(composer, localMap, androidx.compose.ui.o.j_2.d())
    cB.a(composer, compositeKeyHash, androidx.compose.ui.o.j_2.f())
    cB.a(composer, androidx.compose.ui.o.j_2.g())
    cB.a(composer, materialized, androidx.compose.ui.o.j_2.c())
    val isEnabled: kotlin.Boolean = action.isEnabled
    val alignedModifier = B.a.a(Modifier, Alignment.Center)
    // Modifier chain for the button: it starts from a centred alignment and takes
    // Dimensions.maxContentWidth, 16 dp and 76 dp as its values.
    val buttonModifier = androidx.compose.b.e.bo.c(aT.a(androidx.compose.b.e.bo.a(androidx.compose.b.e.bo.a(alignedModifier, 0.0F, Dimensions.maxContentWidth, 1), 0.0F, 1), androidx.compose.ui.x.g.c(16.0F)), 0.0F, androidx.compose.ui.x.g.c(76.0F), 1)
    // The click lambda is rebuilt when either check reports true or when the stored value is the
    // t.a() marker; otherwise the stored lambda is reused. Using or instead of || makes both
    // checks run every time.
    val invalid = composer.b(onItemAction) or composer.b(action)
    val remembered = composer.s()
    @Suppress("UNCHECKED_CAST")
    val onClick = if (invalid || remembered === t.a()) {
      val created: () -> kotlin.Unit = { invokeSaveAction(onItemAction, action) }
      composer.a(created as Any)
      created
    } else {
      remembered as () -> kotlin.Unit
    }
    androidx.compose.material3.A.a(onClick, buttonModifier, isEnabled, null, null, null, null, null, null, androidx.compose.d.d.j_2.a(
    -1873731569, true, { _: RowScope, contentComposer: androidx.compose.d.s, contentChanged: kotlin.Int ->
      SaveButtonContent(isEnabled, action, contentComposer, contentChanged)
    }
    , composer, 54), composer, 0x30000000, 504)
    composer.q()
  }
  else {
    composer.m()
  }

}

/**
 * Adds entries in a fixed order: error banner, top message, then a header entry and an items entry
 * for each section from groupIntoSections, and finally the save button followed by
 * FormScreenLambdas.bottomSpacer. Each conditional entry is skipped when its source is null or
 * empty.
 */
private fun buildFormContent(
  state: FormState,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  focusItemId: androidx.compose.d.aR<kotlin.String?>,
  lazyListScope: androidx.compose.b.f.B,
): kotlin.Unit {
  if (state.errorMessage != null) {
    androidx.compose.b.f.B.a(lazyListScope, "form_filled_top_message", null, androidx.compose.d.d.j_2.a(
    1316492093, true, { _: LazyItemScope, itemComposer: androidx.compose.d.s, itemChanged: kotlin.Int ->
      FormErrorMessage(state, itemComposer, itemChanged)
    })
    , 2, null)
  }

  if (state.topMessage != null) {
    androidx.compose.b.f.B.a(lazyListScope, "form_top_message", null, androidx.compose.d.d.j_2.a(
    -248105562, true, { _: LazyItemScope, itemComposer: androidx.compose.d.s, itemChanged: kotlin.Int ->
      FormTopMessage(state, itemComposer, itemChanged)
    })
    , 2, null)
  }

  // Each iteration may add zero, one or two entries, depending on the header and the visible
  // items.
  val sections: kotlin.collections.List<FormSection> = groupIntoSections(state.items)
  for (section: FormSection in sections) {
    val contentItems: kotlin.collections.List<FormItem> = section.getVisibleItems()
    // A header is added only when the section also has visible items, so a section whose items are
    // all hidden produces neither entry. The header entry receives section.header.id, while the
    // items entry receives section.key.
    if (section.header != null) {
      if (section.getVisibleItems().isNotEmpty()) {
        androidx.compose.b.f.B.a(lazyListScope, section.header.id, null, androidx.compose.d.d.j_2.a(
        369454803, true, { _: LazyItemScope, itemComposer: androidx.compose.d.s, itemChanged: kotlin.Int ->
          FormSectionGroupContent(section, itemComposer, itemChanged)
        })
        , 2, null)
      }

    }

    if (contentItems.isNotEmpty()) {
      androidx.compose.b.f.B.a(lazyListScope, section.key, null, androidx.compose.d.d.j_2.a(
      778657468, true, { _: LazyItemScope, itemComposer: androidx.compose.d.s, itemChanged: kotlin.Int ->
        SectionListContent(contentItems, onItemAction, focusItemId, itemComposer, itemChanged)
      })
      , 2, null)
    }

  }

  val action: SaveAction? = state.saveAction
  if (action != null) {
    // The save button and the trailing spacer are added together, so without a saveAction neither
    // appears. The spacer call passes no string.
    androidx.compose.b.f.B.a(lazyListScope, "large_save_button", null, androidx.compose.d.d.j_2.a(
    197431749, true, { _: LazyItemScope, itemComposer: androidx.compose.d.s, itemChanged: kotlin.Int ->
      SaveButton(action, onItemAction, itemComposer, itemChanged)
    })
    , 2, null)
    androidx.compose.b.f.B.a(lazyListScope, null, null, FormScreenLambdas.bottomSpacer, 3, null)
  }

}

/**
 * Hosts the lazy list. The modifier chain passes listState to scrollbar, and the content lambda
 * calls buildFormContent with state, onItemAction and focusItemId.
 */
private fun FormPage(
  listState: LazyListState,
  state: FormState,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  focusItemId: androidx.compose.d.aR<kotlin.String?>,
  composer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  // Masks changed with 3 directly: (changed and 3) != 2 is false only when bit 1 is set and bit 0
  // is clear.
  if (composer.a((changed and 3) != 2, changed and 1)) {
    val modifier = scrollbar(bT.b(androidx.compose.b.e.bo.a(androidx.compose.b.e.bo.a(Modifier, 0.0F, 1), null, false, 3)), listState, null, composer, 0, 2)
    // Only state and onItemAction are checked, not focusItemId. FormContent stores a single holder
    // and passes that same object on every run.
    val invalid = composer.c(state) or composer.b(onItemAction)
    val remembered = composer.s()
    @Suppress("UNCHECKED_CAST")
    val content = if (invalid || remembered === t.a()) {
      val created: (androidx.compose.b.f.B) -> kotlin.Unit = { buildFormContent(state, onItemAction, focusItemId, it) }
      composer.a(created)
      created
    } else {
      remembered as (androidx.compose.b.f.B) -> kotlin.Unit
    }
    androidx.compose.b.f.b.a(modifier, listState, null, false, null, null, null, false, null, content, composer, 0, 0x1FC)
  }
  else {
    composer.m()
  }

}

/**
 * Renders a FormState. It provides a remembered table state through LocalTableState, keeps one
 * focusItemId holder across runs, and shows StringInputSheet for the StringInputItem whose alias
 * equals the holder's value.
 */
fun FormContent(
  listState: LazyListState,
  state: FormState,
  onItemAction: kotlin.Function1<FormAction, kotlin.Unit>,
  parentComposer: androidx.compose.d.s,
  changed: kotlin.Int,
): kotlin.Unit {
  val composer = parentComposer.c(-775283923)
  var dirty = changed
  if ((changed and 6) == 0) {
    dirty = dirty or (if (composer.b(listState)) 0b100 else 0b10)
  }
  if ((changed and 48) == 0) {
    dirty = dirty or (if (composer.c(state)) 0b100000 else 0b10000)
  }
  if ((changed and 384) == 0) {
    dirty = dirty or (if (composer.c(onItemAction)) 0b100000000 else 0b10000000)
  }
  // Same scheme as SectionList: listState uses bits 1-3, state 4-6 and onItemAction 7-9.
  if (composer.a((dirty and 147) != 146, dirty and 1)) {
    val tableState = rememberTableState(composer, 0)
    val rememberedFocus = composer.s()
    // Id of the text field whose input sheet is open, or null
    @Suppress("UNCHECKED_CAST")
    val focusItemId: androidx.compose.d.aR<kotlin.String?> = (if (rememberedFocus === t.a()) {
      // Built by ci.a only when the stored value is the t.a() marker, then stored. Later runs
      // reuse the same holder, so every element receives the same object.
      val created = ci.a(null, null, 2, null)
      composer.a(created)
      created
    } else {
      rememberedFocus
    }) as aR<kotlin.String?>
    // If no StringInputItem in state.items has a matching alias, for example after that item is
    // removed, focusedField is null and no sheet is shown, even though the holder still has a
    // value. With duplicate aliases, firstOrNull picks the first.
    val focusedField: StringInputItem? = if (focusItemId.b() != null) {
      state.items.filterIsInstance<StringInputItem>().firstOrNull { it.alias == focusItemId.b() }
    } else {
      null
    }

    // Code under FormPage that reads LocalTableState gets this remembered tableState.
    androidx.compose.d.G.a(LocalTableState provides tableState, androidx.compose.d.d.j_2.a(
    -664113555, true, { pageComposer: androidx.compose.d.s, pageChanged: kotlin.Int ->
      FormPage(listState, state, onItemAction, focusItemId, pageComposer, pageChanged)
    }
    , composer, 54), composer, 0b110000 or bo.a)
    // The sheet state and the coroutine scope are obtained on every run, before the focusedField
    // test, so they exist whether or not a sheet is open.
    val sheetState = ed.a(true, null, composer, 6, 2)
    val rememberedScope = composer.s()
    val scope: CoroutineScope = (if (rememberedScope === t.a()) {
      val created = ab.a(EmptyCoroutineContext, composer)
      composer.a(created)
      created
    } else {
      rememberedScope
    }) as CoroutineScope
    if (focusedField != null) {
      composer.b(1856390267)
      // onItemAction is StringInputSheet's fifth argument, which uses bits 13-15 (mask 0xe000).
      // Shifting dirty left 6 moves its group there from bits 7-9, so 256 becomes 16384. The
      // constant 6 fills bits 1-2 of the first argument's group.
      StringInputSheet(focusItemId, sheetState, scope, focusedField, onItemAction, composer, 6 or (0xe000 and (dirty shl 6)))
      composer.h()
    }
    else {
      composer.b(1856661269)
      composer.h()
    }

  }
  else {
    composer.m()
  }
  composer.l()?.a { restartComposer: androidx.compose.d.s, _: kotlin.Int ->
    FormContent(listState, state, onItemAction, restartComposer, bs.a(changed or 1))
  }

}

/**
 * PaddingLarge and PaddingMedium are both 16 dp, and PaddingSmall is half of that.
 */
val PaddingLarge = 16.dp
val PaddingSmall = 8.dp
val PaddingMedium = 16.dp

/**
 * Renders the form driven by [store].
 *
 * @param store      the FormEngineStore driving this form.
 * @param isEditing  when true, the form is shown inside a sheet with title, subtitle and save action.
 * @param onBack     called on back navigation; when null, [NavigateBack] is dispatched instead.
 * @param onSave     provided to the form through [LocalOnSave].
 */
@Composable
fun FormContent(
    store: FormEngineStore,
    isEditing: Boolean = true,
    onBack: (() -> Unit)? = null,
    onSave: () -> () -> Unit = { {} },
) {
    // state is a LoadState; the header and save-button reads below go through dataOrNull and fall
    // back when it is null.
    val state = store.state.collectState().value
    val onAction: (FormAction) -> Unit = { store.dispatch(it) }
    val listState = rememberLazyListState()
    // rememberSaveable keeps the flag across activity recreation, so a pending focus clear
    // survives a configuration change.
    val clearFocus = rememberSaveable { mutableStateOf(false) }

    // Clears focus once after a save or submit action was triggered.
    if (clearFocus.value) {
        LocalFocusManager.current.clearFocus(true)
        // Writing false right after clearing lets the next composition pass this block without
        // clearing again. FormElements sets the flag back to true on SaveForm or SubmitForm.
        clearFocus.value = false
    }

    FormSideEffects(store)

    CompositionLocalProvider(LocalOnSave provides onSave) {
        if (isEditing) {
            // When dataOrNull or its header is null, both title and subtitle become empty strings.
            val title = state.dataOrNull?.header?.title ?: ""
            val subtitle = state.dataOrNull?.header?.subtitle ?: ""
            // The scaffold's back lambda always dispatches NavigateBack. BackHandler below, by
            // contrast, prefers onBack when it is given.
            SheetScaffold(
                Modifier.wrapContentHeight(),
                title,
                subtitle,
                { onAction(NavigateBack) },
                actions = {
                    val saveButton = state.dataOrNull?.justSaveButton
                    if (saveButton != null) {
                        // This toolbar button calls onAction directly, so its action reaches
                        // store.dispatch without the confirmation hold and focus clearing that
                        // FormElements applies.
                        TextButton(
                            onClick = { onAction(saveButton.action) },
                            modifier = Modifier.padding(horizontal = 4.dp),
                        ) {
                            Text(
                                text = saveButton.label,
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 16.sp,
                            )
                        }
                    }
                },
            ) {
                // Passing true selects the LoadStateContent path in FormPanel. The non-editing
                // call passes false and handles each LoadState case itself.
                FormPanel(store, state, listState, clearFocus, onAction, true)
            }
        } else {
            FormPanel(store, state, listState, clearFocus, onAction, false)
        }
    }

    BackHandler {
        if (onBack != null) {
            onBack()
        } else {
            onAction(NavigateBack)
        }
    }
}

/**
 * Chooses how the LoadState is shown and overlays a scrollbar. Actions confirmed in
 * ConfirmationDialog go straight to store.dispatch.
 */
@Composable
private fun FormPanel(
    store: FormEngineStore,
    state: LoadState<FormUiModel>,
    listState: LazyListState,
    clearFocus: MutableState<Boolean>,
    onAction: (FormAction) -> Unit,
    withStateContainer: Boolean,
) {
    // Held with remember, not rememberSaveable, so a dialog still awaiting an answer is not
    // restored after recreation.
    val pendingAction = remember { mutableStateOf<FormAction?>(null) }
    ConfirmationDialog(pendingAction, { store.dispatch(it) })

    Box(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        contentAlignment = Alignment.TopCenter,
    ) {
        if (withStateContainer) {
            LoadStateContent(state) {
                // The cast throws ClassCastException if this lambda runs for a state that is not
                // Loaded. This path relies on LoadStateContent invoking it only for loaded data.
                FormElements((state as Loaded<FormUiModel>).data, listState, clearFocus, pendingAction, onAction)
            }
        } else {
            // Each of the four LoadState cases is handled. The failure and unavailable cases use
            // state.message when present and otherwise a string resource.
            when (state) {
                is Loaded -> FormElements(state.data, listState, clearFocus, pendingAction, onAction)
                is Loading -> CenteredBox { CircularProgressIndicator() }
                is LoadFailed -> CenteredBox {
                    StatusMessage(
                        message = state.message ?: stringResource(Res.string.form_load_failed),
                        contentPadding = PaddingValues(16.dp),
                    )
                }
                is LoadUnavailable -> CenteredBox {
                    StatusMessage(
                        message = state.message ?: stringResource(Res.string.form_unavailable),
                        contentPadding = PaddingValues(16.dp),
                    )
                }
            }
        }
        // Added after the content, so within the Box it draws over the list at the centre-end edge
        // and follows the same listState.
        LazyListScrollbar(Modifier.align(Alignment.CenterEnd), listState)
    }
}

/**
 * Sits between FormElementList and the store. SaveForm and SubmitForm set clearFocus even when a
 * confirmation will be asked, so focus clears before the user answers.
 */
@Composable
private fun FormElements(
    model: FormUiModel,
    listState: LazyListState,
    clearFocus: MutableState<Boolean>,
    pendingAction: MutableState<FormAction?>,
    onAction: (FormAction) -> Unit,
) {
    FormElementList(listState, model) { action ->
        if (action is SaveForm || action is SubmitForm) {
            clearFocus.value = true
        }
        // Actions that carry a confirmation are held until the user answers the dialog.
        if (action.confirmation != null) {
            // A held action is not dispatched here; ConfirmationDialog dispatches it only when the
            // user confirms.
            pendingAction.value = action
        } else {
            onAction(action)
        }
    }
}

@Composable
private fun CenteredBox(content: @Composable () -> Unit) {
    // The fixed 96-dp height gives the loading and status states one box size, with content
    // centred in both directions.
    Box(
        modifier = Modifier.fillMaxWidth().height(96.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * Shows an AlertDialog while pendingAction holds an action. Dismissing or cancelling clears it
 * without dispatching, while confirming clears it and then passes the captured action to
 * onConfirm. Each text falls back to a fixed string when confirmation or that field is null, and
 * the title and message share the same fallback.
 */
@Composable
private fun ConfirmationDialog(
    pendingAction: MutableState<FormAction?>,
    onConfirm: (FormAction) -> Unit,
) {
    val action = pendingAction.value
    if (action != null) {
        CallbackEffect()
        AlertDialog(
            onDismissRequest = { pendingAction.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingAction.value = null
                    onConfirm(action)
                }) {
                    Text(
                        text = action.confirmation?.confirmLabel ?: "Ok",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingAction.value = null }) {
                    Text(
                        text = action.confirmation?.dismissLabel ?: "Cancel",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            },
            title = {
                Text(
                    text = action.confirmation?.title ?: "Sikker?",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            },
            text = {
                Text(
                    text = action.confirmation?.message ?: "Sikker?",
                    color = MaterialTheme.colorScheme.onSurface,
                )
            },
            tonalElevation = 0.dp,
        )
    }
}
