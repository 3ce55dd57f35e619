/*
 * Draws one form item: a CustomText's text inside two nested boxes, where the inner box's padding
 * comes last in its modifier chain and so sits inside the earlier modifiers.
 */
package no.callelor.feature.formengine.store

import androidx.compose.b.e.bo
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import no.callelor.feature.formengine.model.CustomText

object FormEngineItemCard {
    /**
     * Shows the item's text in a padded box that fills the available width
     */
    @Composable
    @JvmStatic
    fun ItemCard(customText: CustomText) {
        Box(
            modifier = bo.a(Modifier, 0.0f, 1)
        ) {
            Box(
                modifier = bo.a(
                    bo.a(
                        Modifier,
                        0.0f,
                        1
                    ),
                    null,
                    false,
                    3
                ).padding(
                    horizontal = 16.dp,
                    vertical = 12.dp
                )
            ) {
                // CenterStart puts the text at the start edge and centres it vertically, so it
                // follows the layout direction in right-to-left locales.
                Text(
                    text = customText.text,
                    modifier = Modifier.align(
                        Alignment.CenterStart
                    )
                )
            }
        }
    }
}
