package org.sylelin.ui.payment

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.sylelin.ui.PaymentFormActivity

// Base class for the payment form steps. Subclasses access the host via [host],
// state via [state], and the view tree via [views]; helper methods that live in
// the activity are called with the `host.` prefix.
internal abstract class PaymentFormStep(
    protected val host: PaymentFormActivity,
    protected val state: PaymentFormState,
    protected val views: PaymentFormViews,
) {
    /**
     * Called with the context and the containers that this step fills; the content and progress
     * views are passed in, not read from [views].
     */
    abstract fun build(ctx: Context, contentView: LinearLayout, progressView: FrameLayout)
}
