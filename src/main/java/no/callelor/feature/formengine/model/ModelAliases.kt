package no.callelor.feature.formengine.model

// Other names the callers use for the model's types.

// Items of a form
typealias FormField = FormItem
typealias FormElement = FormItem
typealias FormRow = FormItem
typealias FormUiItem = FormItem
typealias FieldItem = FormInput
typealias HiddenItem = SubHeader
typealias NoticeItem = TableField
typealias CardItem = CustomText
typealias SelectionItem = Attachments
typealias StringInputItem = StringInput
typealias ReadOnlyField = ReadOnly
typealias EditState = FieldState
typealias ManyChoiceType = Many
typealias ActionChoices = Many
typealias OneChoiceType = One

// The form as shown
typealias FormState = FormUiModel
typealias FormContent = FormUiModel
typealias SaveAction = SaveAndValidateButton

// Intents
typealias FormAction = FormIntent
typealias FormEngineIntent = FormIntent
typealias SetValue = BooleanChecked
typealias ValueChanged = BooleanChecked
typealias SetText = StringChange
typealias SetNumber = IntegerChange
typealias SetDate = DateChange
typealias SetChoice = StringChoiceClicked
typealias AddRow = FloatChange
typealias RemoveRow = DecimalChange
typealias SaveForm = Save
typealias SubmitForm = Save
typealias NavigateBack = FinishPage
typealias DeleteForm = FinishPage
typealias TakePhoto = TakePicture
typealias AddPhoto = TakeMapSectionImage
typealias OpenPhoto = ViewExistingPicture
typealias PickPhoto = ViewNewPicture
typealias SharePhoto = ViewNewPicture
typealias RemovePhoto = DeleteNewMapImage
typealias UpdateConfig = DeleteNewMapImage
typealias ViewNewImage = ViewNewMapImage
typealias ViewPersistedImage = ViewPersistedMapImage
typealias DeletePersistedImage = DeletePersistedMapImage
typealias ImageEvent = PictureAction

// Form kinds and save kinds
typealias NewForm = TestEngine
typealias SigningSave = DeviationSave
typealias WorkOrderSave = PreCheckSigningSave
typealias TestSave = TestEngineSave
