/*
 * Assembles a demo form of 52 fields that exercises every field type, text suggestions and the
 * rule kinds set through FieldConfig: visibility, set value, exists and missing checks, validity,
 * date offsets and disabling. createMockForm adds fields in order through createField and three
 * visibility helpers. One shared counter is incremented for each field, so ids run 1, 2, 3 and so
 * on in list order. Rules name other fields by key, while labels refer to them as "#id";
 * findFieldIndex finds these ids but only sees fields already added, so a referenced field must
 * come earlier in the list. The finished list is wrapped in an AttributeList and given starting
 * values as snapshots keyed by field id, and ten paging choices name the pages 1 to 10 that the
 * fields' pageId values point at.
 */
package no.callelor.feature.formengine.flow

import no.callelor.common.AttributeList
import no.callelor.common.CommonListHelpers
import no.callelor.common.FeatureLayer
import no.callelor.common.FieldConfig
import no.callelor.common.FieldRule
import no.callelor.common.FieldSnapshot
import no.callelor.common.FieldType
import no.callelor.common.FieldValue
import no.callelor.common.FormField
import no.callelor.common.FormMeta
import no.callelor.common.FormSection
import no.callelor.common.AnyRuleGroup
import no.callelor.common.Choice
import no.callelor.common.PbCollections
import no.callelor.common.RuleGroup
import no.callelor.common.RuleOperand
import no.callelor.common.FieldReference
import no.callelor.common.Suggestion
import no.callelor.common.ValueHolder
import no.callelor.common.Validations

/**
 * Builds a mock form covering every field type, text suggestions and the supported field logic
 * (visibility, set value, exists/missing, validation, date offset and disabling).
 */
object MockFormFactory {
    /**
     * Returns a new container on each call, because every field, snapshot and choice is built
     * inside the call.
     */
    fun createMockForm(): PbFeatureContainer {
        // Shared id source, captured by the buildList lambda and by the getId lambdas. Each field
        // takes the next value exactly once, whether counter is incremented here, passed already
        // incremented or incremented inside a getId lambda; starting from 0, the first field gets
        // id 1.
        var counter = 0
        val fields = buildList {
            // Page 1, ids 1 to 7, has one field per basic input type. copy keeps everything
            // createField set and only replaces notes.
            add(createField(++counter, "Sett heltall", "heltall", FieldType.INT, false, 1).copy(notes = "Dette er PBField.notes!"))
            add(createField(++counter, "Sett desimaltall", "desimaltall", FieldType.FLOAT, false, 1))
            add(createField(++counter, "Sett tekst", "tekst", FieldType.STRING, false, 1))
            add(createField(++counter, "Sett ja, nei eller vet ikke", "boolean_boolean", FieldType.INT, true, 1))
            // Shares the key "boolean_boolean" with field 4 but differs in isRequired and label.
            // Key lookups return the first match, so a lookup by this key gives 4.
            add(createField(++counter, "Sett ja eller nei", "boolean_boolean", FieldType.INT, false, 1))
            add(createField(++counter, "Sett dato", "date_date", FieldType.FLOAT, false, 1))
            add(createField(++counter, "Sett dato boolean", "Boolean_Date_Boolean_date", FieldType.FLOAT, true, 1))

            // Page 2, ids 8 to 12: these fields get starting values from the snapshots built at
            // the end of createMockForm, keyed by these ids.
            add(createField(++counter, "Dette feltet skal ha heltall «123»", "heltall_value", FieldType.INT, true, 2))
            add(createField(++counter, "Dette feltet skal ha desimaltall «123,123»", "desimaltall_value", FieldType.FLOAT, true, 2))
            add(createField(++counter, "Dette feltet skal ha tekst «Hei og hopp»", "string_value", FieldType.STRING, true, 2))
            add(createField(++counter, "Dette feltet skal ha «JA» avhuket", "boolean_deprecatedValue_boolean", FieldType.INT, true, 2))
            add(createField(++counter, "Dette feltet skal være «1. april 2022»", "date_deprecatedValue_date", FieldType.FLOAT, true, 2))

            // Page 3, ids 13 to 16. This single-choice field leaves multiSeparator unset and
            // preselects the first of four suggestions. It shares the key "tekstforslag_mange"
            // with field 14, so a lookup by that key gives 13.
            add(createField(++counter, "Tekst med mange tekstforslag. Et valg.", "tekstforslag_mange", FieldType.STRING, true, 3).copy(suggestions = buildList {
                add(createSuggestion(0, isSelected = true))
                add(createSuggestion(1))
                add(createSuggestion(2))
                add(createSuggestion(3))
            }, notes = "Dette er PBField.notes!"))

            // Same key and suggestions as field 13, but with multiSeparator "^" set, as on field
            // 16, the other multi-choice field.
            add(createField(++counter, "Tekst med mange tekstforslag. Flere valg.", "tekstforslag_mange", FieldType.STRING, true, 3).copy(multiSeparator = "^", suggestions = buildList {
                add(createSuggestion(0, isSelected = true))
                add(createSuggestion(1))
                add(createSuggestion(2))
                add(createSuggestion(3))
            }))

            // Has two suggestions, none of them preselected, on a required field.
            add(createField(++counter, "Må velge tekstforslag. Et valg.", "må_velge_tekstforslag_et_valg", FieldType.STRING, true, 3).copy(suggestions = listOf(
                createSuggestion(0),
                createSuggestion(1),
            )))

            // Test for multisuggestions, hvor du kan velge flere solo og vanlige beskrivelser
            add(createField(++counter, "Tekst med 3 tekstforslag. Tredje valg solo.", "tekstforslag_to", FieldType.STRING, true, 3).copy(suggestions =
                buildList {
                    // All three suggestions are preselected. Only the third is solo, so its
                    // stringValue ends in " (solo)" while its label does not.
                    add(createSuggestion(0, true))
                    add(createSuggestion(1, true))
                    add(createSuggestion(2, true, isSolo = true)) // SOLO
                }, multiSeparator = "^"
            ))

            // Looks a key up in the list as built so far, so it must be called after the
            // referenced field has been added. An unknown key, or one added later, yields -1, and
            // the label then reads "#-1".
            val fieldIndex: (String) -> Int = { name -> findFieldIndex(name) }
            // Page 4, ids 17 to 19. addVisibilityRule takes its id already incremented, and the
            // other two take a lambda that increments counter when called. Each helper calls it
            // once, so each consumes exactly one id.
            addVisibilityRule(this, ++counter, fieldIndex)
            addVisibilityRuleNotEquals(this, { ++counter }, fieldIndex)
            addVisibilityRuleAnyEquals(this, { ++counter }, fieldIndex)

            // Page 5: field 20 is the trigger. Field 21's setValueIfTrue puts two "==" checks
            // against it, one for 1 and one for 0, in one RuleGroup, and its label shows "#20".
            add(createField(++counter, "Huk av «Ja» eller «Nei» så skal neste felt bli satt", "test_setValueIf_boolean", FieldType.INT, true, 5))
            add(createField(++counter, "Dette feltet skal få «Felt satt» dersom #" + fieldIndex("test_setValueIf_boolean") + " utføres", "test_setValueIf_string", FieldType.STRING, true, 5)
                    .copy(config = FieldConfig(
                        setValueIfTrue = ValueHolder(
                            filter = Validations(filter = RuleGroup(filter = listOf(
                                Validations(left = FieldValue(operator = "==", right = RuleOperand("test_setValueIf_boolean", int_value = 1L))),
                                Validations(left = FieldValue(operator = "==", right = RuleOperand("test_setValueIf_boolean", int_value = 0L))),
                            ))),
                            setValue = RuleOperand(string_value = "Felt er satt")
                        )
                    ))
            )

            // Page 6: fields 22 and 24 are plain, editable text triggers. Fields 23 and 25 are
            // created with isEnabled false and get their text from a "missing" or "exists" check
            // on them.
            add(createField(++counter, "Ingen tekst, så blir feltet under satt til «Felt ikke satt»", "test_missing", FieldType.STRING, true, 6))
            add(createField(++counter, "Dette feltet skal få «Felt er ikke satt» dersom #" + fieldIndex("test_missing") + " ikke har verdi", "test_setValueIf_missing", FieldType.STRING, true, 6, false)
                    .copy(config = FieldConfig(
                        setValueIfTrue = ValueHolder(
                            filter = Validations(filter = RuleGroup(filter = listOf(
                                Validations(left = FieldValue(operator = "missing", right = RuleOperand("test_missing"))),
                            ))),
                            setValue = RuleOperand(string_value = "Felt er ikke satt")
                        )
                    ))
            )
            add(createField(++counter, "Når tekst settes, så blir feltet under satt til «Felt satt»", "test_existing", FieldType.STRING, true, 6))
            // Uses the same key, "test_setValueIf_missing", as field 23, so a key lookup for it
            // gives 23, not 25.
            add(createField(++counter, "Dette feltet skal få «Felt satt» dersom #" + fieldIndex("test_existing") + " har verdi", "test_setValueIf_missing", FieldType.STRING, true, 6, false)
                    .copy(config = FieldConfig(
                        setValueIfTrue = ValueHolder(
                            filter = Validations(filter = RuleGroup(filter = listOf(
                                Validations(left = FieldValue(operator = "exists", right = RuleOperand("test_existing"))),
                            ))),
                            setValue = RuleOperand(string_value = "Felt er satt")
                        )
                    ))
            )

            // Page 7: FieldRule(max = 10) bounds field 26. Field 27 tests it with the "valid"
            // operator and sets one of two texts, through setValue or setValueIfFalse.
            add(createField(++counter, "Int under 10 er gyldig", "test_valid", FieldType.INT, false, 7).copy(
                config = FieldConfig(
                    filter = FieldRule(max = 10L)
                )
            ))
            add(createField(++counter, "Dette feltet skal få «Feltet over er gyldig og UNDER 10» dersom #" + fieldIndex("test_valid") + " har gyldig verdi", "test_setValueIf_valid", FieldType.STRING, true, 7, false)
                    .copy(config = FieldConfig(
                        setValueIfTrue = ValueHolder(
                            filter = Validations(filter = RuleGroup(filter = listOf(
                                Validations(left = FieldValue(operator = "valid", right = RuleOperand("test_valid"))),
                            ))),
                            setValue = RuleOperand(string_value = "Feltet over er gyldig og under 10"),
                            setValueIfFalse = RuleOperand(string_value = "Feltet over er ikke gyldig")
                        )
                    ))
            )

            // Same pattern with FieldRule(min = 10): field 28 is checked by field 29, which shows
            // "#28" in its label.
            add(createField(++counter, "Int 10 er gyldig", "test_valid_10", FieldType.INT, false, 7).copy(
                config = FieldConfig(
                    filter = FieldRule(min = 10L)
                )
            ))
            add(createField(++counter, "Dette feltet skal få «Feltet over er gyldig» dersom #" + fieldIndex("test_valid_10") + " er 10", "test_setValueIf_valid_10", FieldType.STRING, true, 7, false)
                    .copy(config = FieldConfig(
                        setValueIfTrue = ValueHolder(
                            filter = Validations(filter = RuleGroup(filter = listOf(
                                Validations(left = FieldValue(operator = "valid", right = RuleOperand("test_valid_10"))),
                            ))),
                            setValue = RuleOperand(string_value = "Feltet over er gyldig"),
                            setValueIfFalse = RuleOperand(string_value = "Feltet over er ikke gyldig")
                        )
                    ))
            )

            // Field 30 has no FieldRule. Field 31 uses setValuesIf with two holders, one checking
            // "== 2" and one "== 4", each with its own text.
            add(createField(++counter, "Int 2 og 4 er gyldig", "test_valid_2_and_4", FieldType.INT, false, 7))
            add(createField(++counter, "Dette feltet skal få «Feltet over er gyldig» dersom #" + fieldIndex("test_valid_2_and_4") + " er 2 eller 4", "test_setValueIf_valid_2_and_4", FieldType.STRING, true, 7, false)
                    .copy(config = FieldConfig(
                        setValuesIf = listOf(
                            ValueHolder(
                                filter = Validations(filter = RuleGroup(filter = listOf(
                                    Validations(left = FieldValue(operator = "==", right = RuleOperand("test_valid_2_and_4", int_value = 2L))),
                                ))),
                                setValue = RuleOperand(string_value = "Feltet over er gyldig (2)")
                            ),
                            ValueHolder(
                                filter = Validations(filter = RuleGroup(filter = listOf(
                                    Validations(left = FieldValue(operator = "==", right = RuleOperand("test_valid_2_and_4", int_value = 4L))),
                                ))),
                                setValue = RuleOperand(string_value = "Feltet over er gyldig (4)")
                            ),
                        )
                    ))
            )

            // Fields 32 and 33 are plain reference inputs with no config. Field 34 holds one "<="
            // validIf against 32. Field 35 puts a "<=" against 32 and a ">=" against 33 in an
            // AnyRuleGroup under validIfAny.
            add(createField(++counter, "Referanse verdi MIN", "test_validif_ref_min", FieldType.INT, false, 7))
            add(createField(++counter, "Referanse verdi MAX", "test_validif_ref_max", FieldType.INT, false, 7))
            add(createField(++counter, "«Referanse verdi MIN» må være mindre eller er lik (<=) enn denne verdien", "test_validif_actual_value", FieldType.INT, false, 7).copy(
                config = FieldConfig(
                    validIf = Validations(left = FieldValue(operator = "<=", right = RuleOperand("test_validif_ref_min")))
                )
            ))
            add(createField(++counter, "Verdi må være >= «Referanse verdi MIN» OG <= «Referanse verdi MAX»)", "test_validif_multi", FieldType.INT, false, 7).copy(
                config = FieldConfig(
                    validIf = Validations(validIfAny = AnyRuleGroup(filter = listOf(
                       Validations(left = FieldValue(operator = "<=", right = RuleOperand("test_validif_ref_min"))),
                       Validations(left = FieldValue(operator = ">=", right = RuleOperand("test_validif_ref_max"))),
                    )))
                )
            ))

            // Unlike the other rules, this one compares two fields with each other. Both sides are
            // FieldReference, with left pointing at field 32 and rightField at field 33, and the
            // filter is a single Validations rather than a RuleGroup.
            add(createField(++counter, "Dette feltet settes når MIN != MAX", "test_setValueIf_compare_fields", FieldType.STRING, true, 7, false)
                    .copy(config = FieldConfig(
                        setValueIfTrue = ValueHolder(
                            filter = Validations(left = FieldValue(operator = "!=",
                                rightField = FieldReference("test_validif_ref_max"),
                                left = FieldReference("test_validif_ref_min")
                            )),
                            setValue = RuleOperand(string_value = "MIN != MAX")
                        ),
                    ))
            )

            // Page 8, ids 37 to 40, are all created with isEnabled false. Fields 37 to 39 get
            // snapshot values below, while 40 gets none.
            add(createField(++counter, "Skrivebeskyttet tekst med highlight", "read_only_text_consideration", FieldType.STRING, true, 8, false)
            )
            add(createField(++counter, "Skrivebeskyttet boolean", "read_only_boolean", FieldType.INT, true, 8, false)
            )
            add(createField(++counter, "Skrivebeskyttet dato", "read_only_date", FieldType.FLOAT, true, 8, false)
            )
            add(createField(++counter, "Skrivebeskyttet dato ikke satt", "read_only_empty_date", FieldType.FLOAT, true, 8, false)
            )

            // Page 9: field 41 is the trigger. Fields 42 to 44 are FLOAT date fields whose
            // setValueIfTrue writes a decimal_value of 180, 1 or 365; the description of page 9
            // says such values count days from today.
            add(createField(++counter, "Huk av «Ja» for å sette dato-feltene under", "test_date_offset_boolean", FieldType.INT, true, 9))
            add(createField(++counter, "180 dager fra i dag (~6 mnd)", "test_date_offset_180_date", FieldType.FLOAT, true, 9).copy(
                config = FieldConfig(
                    setValueIfTrue = ValueHolder(
                        filter = Validations(filter = RuleGroup(filter = listOf(
                            Validations(left = FieldValue(operator = "==", right = RuleOperand("test_date_offset_boolean", int_value = 1L))),
                        ))),
                        setValue = RuleOperand(decimal_value = 180.0)
                    ),
                )
            ))
            add(createField(++counter, "1 dag fra i dag (≈ i dag)", "test_date_offset_1_date", FieldType.FLOAT, true, 9).copy(
                config = FieldConfig(
                    setValueIfTrue = ValueHolder(
                        filter = Validations(filter = RuleGroup(filter = listOf(
                            Validations(left = FieldValue(operator = "==", right = RuleOperand("test_date_offset_boolean", int_value = 1L))),
                        ))),
                        setValue = RuleOperand(decimal_value = 1.0)
                    ),
                )
            ))
            add(createField(++counter, "365 dager fra i dag (~1 år)", "test_date_offset_365_date", FieldType.FLOAT, true, 9).copy(
                config = FieldConfig(
                    setValueIfTrue = ValueHolder(
                        filter = Validations(filter = RuleGroup(filter = listOf(
                            Validations(left = FieldValue(operator = "==", right = RuleOperand("test_date_offset_boolean", int_value = 1L))),
                        ))),
                        setValue = RuleOperand(decimal_value = 365.0)
                    ),
                )
            ))

            // Page 10: fields 46 to 52 each carry their own copy of the same disabledIf rule,
            // "deaktiver_boolean" == 1, which points at this field, id 45.
            add(createField(++counter, "Deaktiver feltene under", "deaktiver_boolean", FieldType.INT, true, 10)
            )
            add(createField(++counter, "Deaktivert heltall", "deaktivert_heltall", FieldType.INT, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
            add(createField(++counter, "Deaktivert desimaltall", "deaktivert_desimaltall", FieldType.FLOAT, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
            add(createField(++counter, "Deaktivert tekst", "deaktivert_tekst", FieldType.STRING, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
            add(createField(++counter, "Deaktivert ja/nei", "deaktivert_ja_nei_boolean", FieldType.INT, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
            add(createField(++counter, "Deaktivert dato", "deaktivert_dato_date", FieldType.FLOAT, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
            add(createField(++counter, "Deaktivert boolean dato", "deaktivert_booldat_boolean_date", FieldType.FLOAT, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
            // The last disabled field has a key ending in "_decimal02" but is typed STRING.
            add(createField(++counter, "Deaktivert desimal", "deaktivert_desimal_decimal02", FieldType.STRING, true, 10).copy(
                config = FieldConfig(disabledIf = Validations(filter = RuleGroup(listOf(
                    Validations(left = FieldValue(operator = "==", right = RuleOperand("deaktiver_boolean", int_value = 1L))),
                )))))
            )
        }

        // The fields are wrapped before the snapshots are made, because snapshot keys are looked
        // up through AttributeList.findFieldIndex on this form. Each snapshot key is a field id,
        // not a key string. For example, "heltall_value" gives 8 and "read_only_date" gives 39,
        // and date fields get their value in int_value, not decimal_value.
        val form = AttributeList(fields = fields)
        // Builds the container from the form, its snapshots and one FeatureLayer named "mock". The
        // layer's paging choices carry indexes 1 to 10, matching the pageId values given to
        // createField above.
        return PbFeatureContainer(
            "test",
            "mock",
            form,
            CommonListHelpers(listOf(
                FieldSnapshot(key = form.findFieldIndex("heltall_value"), int_value = 123L),
                FieldSnapshot(key = form.findFieldIndex("desimaltall_value"), decimal_value = 123.123),
                FieldSnapshot(key = form.findFieldIndex("string_value"), string_value = "Hei og hopp"),
                FieldSnapshot(key = form.findFieldIndex("boolean_deprecatedValue_boolean"), int_value = 1L),
                FieldSnapshot(key = form.findFieldIndex("date_deprecatedValue_date"), int_value = 1648771200000L),

                FieldSnapshot(key = form.findFieldIndex("read_only_text_consideration"), string_value = "En string"),
                FieldSnapshot(key = form.findFieldIndex("read_only_boolean"), int_value = 1L),
                FieldSnapshot(key = form.findFieldIndex("read_only_date"), int_value = 1648771200000L),
            )
            ),
            FormMeta(),
            FormSection(),
            PbCollections(listOf(
                FeatureLayer("mock", pagingChoices = buildList {
                    // Each choice index equals the pageId of the fields on that page. The label is
                    // a short description and may be empty.
                    add(createChoice(1, "Input typer", "Alle felter er satt som påkrevde"))
                    add(createChoice(2, "Input med verdier", ""))
                    add(createChoice(3, "Tekst med forslag", ""))
                    add(createChoice(4, "Logikk - Synlighet", ""))
                    add(createChoice(5, "Logikk - Set verdi", ""))
                    add(createChoice(6, "Logikk - Exist / Missing", ""))
                    add(createChoice(7, "Logikk - Valid", ""))
                    add(createChoice(8, "Skrivebeskyttet", "Felter som ikke kan redigeres"))
                    add(createChoice(9, "Logikk - Dato offset", "Verdier 1-9999 = dager fra i dag"))
                    add(createChoice(10, "Deaktivert av logikk", "Huk av for å deaktivere feltene under"))
                })
            )),
            true,
            "Mock",
            defaultEditConfig(),
            emptyList(),
        )
    }

    /**
     * Passes its arguments straight through as named Choice parameters.
     */
    private fun createChoice(index: Int, name: String, label: String): Choice {
        return Choice(index = index, name = name, label = label)
    }

    /**
     * index counts from zero and is shown counting from one: createSuggestion(2, true, isSolo =
     * true) gives stringValue "Eksempel på forslag 3 (solo)" and label "Eksempel på forslag 3".
     * The if expression is the right operand of +, so only solo suggestions get the suffix.
     */
    private fun createSuggestion(index: Int, isSelected: Boolean = false, isSolo: Boolean = false): Suggestion {
        val number = index + 1
        return Suggestion(stringValue = "Eksempel på forslag $number" + if (isSolo) " (solo)" else "", label = "Eksempel på forslag $number", isSelected = isSelected, isSolo = isSolo)
    }

    /**
     * The key is the name that rules and snapshots refer to. The label shown
     * is prefixed with the id, for example "3: Sett tekst". This is what the "#n" references in
     * other labels point at.
     */
    private fun createField(index: Int, label: String, key: String, fieldType: FieldType, required: Boolean, pagingId: Int, isEnabled: Boolean = true): FormField {
        // pagingId goes into pageId and index into id. isEnabled defaults to true, so only calls
        // that pass false create fields with isEnabled false.
        return FormField(key = key, type = fieldType, id = index, isRequired = required, isEnabled = isEnabled, label = "$index: $label", pageId = pagingId)
    }

    /**
     * Builds a single "!=" visibility check on "heltall" (field 1), wrapped in an AnyRuleGroup
     * under validIfAny. id is worked out by the caller, so ++counter has already run when this is
     * called.
     */
    private fun addVisibilityRule(mutableList: MutableList<FormField>,
                                  id: Int,
                                  function: (name: String) -> Int
    ) {
        mutableList.add(createField(id, "Vis feltet dersom #" + function("heltall") + " != 22", "vis_!=_22", FieldType.STRING, false, 4).copy(
            config = FieldConfig(visibilityLogic = Validations(validIfAny = AnyRuleGroup(filter = listOf(
                Validations(left = FieldValue(operator = "!=", right = RuleOperand("heltall", int_value = 22L))),
            ))))
        ))
    }

    private fun addVisibilityRuleNotEquals(mutableList: MutableList<FormField>,
                                  getId: () -> Int,
                                  function: (name: String) -> Int
    ) {
        // Two "!=" checks on "heltall", for 1 and for 4, share one AnyRuleGroup. function is
        // called twice for the label, and both calls return 1.
        mutableList.add(createField(getId(), "Vis feltet dersom #" + function("heltall") + " != 1 og #" + function("heltall") + " != 4", "vis_!=_2_and_!=2.2", FieldType.STRING, false, 4).copy(
            config = FieldConfig(visibilityLogic = Validations(validIfAny = AnyRuleGroup(filter = listOf(
                Validations(left = FieldValue(operator = "!=", right = RuleOperand("heltall", int_value = 1L))),
                Validations(left = FieldValue(operator = "!=", right = RuleOperand("heltall", int_value = 4L))),
            ))))
        ))
    }

    private fun addVisibilityRuleAnyEquals(mutableList: MutableList<FormField>,
                                  getId: () -> Int,
                                  function: (name: String) -> Int
    ) {
        // Unlike the other two helpers, this one uses filter with a RuleGroup and makes the field
        // required. Its checks match the page 2 snapshots, where field 9 starts at 123.123 and
        // field 10 at "Hei og hopp", so the label reads "#9 == 123.123 eller #10 er «Hei og
        // hopp»".
        mutableList.add(createField(getId(), "Vis feltet dersom #" + function("desimaltall_value") + " == 123.123 eller #" + function("string_value") + " er «Hei og hopp»", "skjul_==_and_==", FieldType.STRING, true, 4).copy(
            config = FieldConfig(visibilityLogic = Validations(filter = RuleGroup(filter = listOf(
                Validations(left = FieldValue(operator = "==", right = RuleOperand("desimaltall_value", decimal_value = 123.123))),
                Validations(left = FieldValue(operator = "==", right = RuleOperand("string_value", string_value = "Hei og hopp"))),
            ))))
        ))
    }

    /**
     * Used while the list is being built. find returns the first field whose key matches, so with
     * duplicate keys the lowest id wins, and a missing key gives -1.
     */
    private fun MutableList<FormField>.findFieldIndex(name: String): Int {
        return find { field -> field.key == name }?.id ?: -1
    }

    /**
     * Same lookup on the finished AttributeList, used for the snapshot keys. A -1 here would give
     * a snapshot a key that no field has.
     */
    private fun AttributeList.findFieldIndex(name: String): Int {
        return fields.find { field -> field.key == name }?.id ?: -1
    }
}
