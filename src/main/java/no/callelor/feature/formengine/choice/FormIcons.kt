package no.callelor.feature.formengine.choice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.form_icon

/**
 * Icon component — renders the form icon without a content description.
 */
internal object FormIcons {

    /**
     * contentDescription is null, so screen readers skip the icon and any meaning must come from
     * nearby text.
     */
    val iconContent: @Composable RowScope.() -> Unit = {
        Icon(painterResource(Res.drawable.form_icon), contentDescription = null)
    }
}
