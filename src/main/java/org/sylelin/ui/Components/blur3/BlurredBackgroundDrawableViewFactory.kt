package org.sylelin.ui.Components.blur3

import android.view.View
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSource

/** Makes the glass backgrounds of a screen's views, all over one [source]. */
class BlurredBackgroundDrawableViewFactory(private val source: BlurredBackgroundSource?) {
    /** A glass background for [view]; it redraws the view when the source changes. */
    @JvmOverloads
    fun create(view: View?, colorProvider: BlurredBackgroundColorProviderThemed? = null): BlurredBackgroundDrawable =
        BlurredBackgroundDrawable(source, view).apply { setColorProvider(colorProvider) }
}
