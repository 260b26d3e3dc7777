/*
 * Keeps the payment form's widget references in one mutable holder that the form's builders and
 * handlers share. Most fields start as null, and the fixed-size arrays start filled with nulls, so
 * readers must check a field before using it. The web view client in PaymentFormWebViews reads
 * webViewUrl and writes shouldNavigateBack while a page navigates.
 */
package org.sylelin.ui.payment

import android.animation.AnimatorSet
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import java.util.ArrayList

import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Cells.EditTextSettingsCell
import org.sylelin.ui.Cells.HeaderCell
import org.sylelin.ui.Cells.PaymentInfoCell
import org.sylelin.ui.Cells.RadioCell
import org.sylelin.ui.Cells.RecurrentPaymentsAcceptCell
import org.sylelin.ui.Cells.ShadowSectionCell
import org.sylelin.ui.Cells.TextCheckCell
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.Cells.TextPriceCell
import org.sylelin.ui.Cells.TextSettingsCell
import org.sylelin.ui.Components.ContextProgressView
import org.sylelin.ui.Components.EditTextBoldCursor

/**
 * Виджеты платёжной формы.
 */
class PaymentFormViews {
    internal var bottomLayout: BottomFrameLayout? = null
    var progressViewButton: ContextProgressView? = null
    var scrollView: ScrollView? = null
    var linearLayout2: LinearLayout? = null
    /**
     * Fixed-length array: indexes 0 to 2 exist from construction, and each slot stays null until a
     * cell is stored in it.
     */
    val headerCell = arrayOfNulls<HeaderCell>(3)
    var paymentInfoCell: PaymentInfoCell? = null
    var tipLayout: LinearLayout? = null
    var inputFields: Array<EditTextBoldCursor>? = null
    var checkCell1: TextCheckCell? = null
    var totalCell: TextPriceCell? = null
    var radioCells: Array<RadioCell>? = null
    var recurrentAcceptCell: RecurrentPaymentsAcceptCell? = null
    val dividers = ArrayList<Any>()
    val sectionCell = arrayOfNulls<ShadowSectionCell>(3)
    val bottomCell = arrayOfNulls<TextInfoPrivacyCell>(3)
    val settingsCell = arrayOfNulls<TextSettingsCell>(2)
    var codeFieldCell: EditTextSettingsCell? = null
    /**
     * Seven slots, indexed 0 to 6, all null until filled, like the other fixed-length cell arrays
     * here.
     */
    val detailSettingsCell = arrayOfNulls<TextDetailSettingsCell>(7)
    var payTextView: TextView? = null
    var progressView: ContextProgressView? = null
    var webView: WebView? = null
    var googlePayContainer: FrameLayout? = null
    var googlePayButton: FrameLayout? = null
    var textView: TextView? = null
    var doneItem: ActionBarMenuItem? = null
    var doneItemAnimation: AnimatorSet? = null
    /**
     * Reference URL for navigation tracking: when a client built with trackNavigation intercepts
     * any other URL, shouldNavigateBack becomes true, and intercepting this same URL sets it back
     * to false.
     */
    var webViewUrl: String? = null
    /**
     * Starts false and is rewritten on each URL load that a tracking client intercepts.
     */
    var shouldNavigateBack = false

    var shiftDp = -4.5f
}
