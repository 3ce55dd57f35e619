// Stand-in for the product's UI kit (outside this module): default colours of form text fields.
package no.callelor.ui.design.components.input

import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable

object FormTextFieldDefaults {
    @Composable
    fun colors(): TextFieldColors = OutlinedTextFieldDefaults.colors()
}
