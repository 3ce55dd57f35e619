package no.callelor.feature.formengine.store

import androidx.compose.ui.unit.Dp

/** [PaddingLarge] under its Java getter name, as the field label reads it. */
fun getPaddingLarge(): Dp = PaddingLarge

/** [PaddingSmall] under its Java getter name, as the field label reads it. */
fun getPaddingSmall(): Dp = PaddingSmall
