package no.callelor.feature.formengine.model

// Other names the callers use for the model's types.

// Items of a form
typealias FormField = FormItem
/**
 * FormField, FormElement, FormRow and FormUiItem are all FormItem, so the compiler treats them as
 * one type.
 */
typealias FormElement = FormItem
typealias FormRow = FormItem
typealias FormUiItem = FormItem
typealias FieldItem = FormInput
typealias StringInputItem = StringInput
typealias ReadOnlyField = ReadOnly
typealias EditState = FieldState
typealias ManyChoiceType = Many
typealias OneChoiceType = One

// The form as shown
typealias FormState = FormUiModel
typealias FormContent = FormUiModel
typealias SaveAction = SaveAndValidateButton

// Intents
typealias FormAction = FormIntent
typealias FormEngineIntent = FormIntent
typealias SetValue = BooleanChecked
typealias SetText = StringChange
typealias SetNumber = IntegerChange
typealias SetDate = DateChange
typealias SetChoice = StringChoiceClicked
/**
 * SaveForm and SubmitForm both name Save, so the two cannot be told apart at run time or by type.
 */
typealias SaveForm = Save
typealias SubmitForm = Save
typealias NavigateBack = FinishPage
typealias TakePhoto = TakePicture
typealias ViewNewImage = ViewNewMapImage
typealias ViewPersistedImage = ViewPersistedMapImage
typealias DeletePersistedImage = DeletePersistedMapImage
typealias ImageEvent = PictureAction

// Form kinds and save kinds
typealias SigningSave = DeviationSave
typealias TestSave = TestEngineSave
