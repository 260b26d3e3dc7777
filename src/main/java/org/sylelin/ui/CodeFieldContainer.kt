/*
 * Shows one numeric EditText centred in a horizontal layout and reports a finished code through
 * `processNextPressed`, which subclasses override and which reads the digits with `getCode`. The
 * expected code length lives in two places: the `length` field, which the text watcher compares
 * against, and the input length filter, which caps what can be typed. `setNumbersCount` keeps the
 * two in step. Any editor action on the field also calls `processNextPressed`, whatever the
 * length.
 */
package org.sylelin.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import org.sylelin.ui.ActionBar.Theme

/** The sign-in code field: digits only; a full code (or the keyboard's done key) calls [processNextPressed]. */
open class CodeFieldContainer(context: Context) : LinearLayout(context) {

    /** The field the code is typed into. */
    @JvmField
    val codeField = EditText(context)

    /**
     * Default code length; the watcher compares against this field and not against the filter, so
     * both must change together.
     */
    private var length = 5

    init {
        gravity = Gravity.CENTER_HORIZONTAL
        codeField.inputType = InputType.TYPE_CLASS_NUMBER
        codeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        codeField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        codeField.background = Theme.createEditTextDrawable(context, false)
        codeField.gravity = Gravity.CENTER
        codeField.filters = arrayOf(InputFilter.LengthFilter(length))
        codeField.setOnEditorActionListener { _, _, _ -> processNextPressed(); true }
        codeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on any edit that leaves exactly `length` characters. With 5 digits, typing
                // the fifth calls it, and deleting then retyping that digit calls it again; fewer
                // characters never do.
                if ((s?.length ?: 0) == length) processNextPressed()
            }
        })
        addView(codeField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Sets how many digits a code has. */
    fun setNumbersCount(count: Int) {
        length = count
        // The whole filter array is replaced, which drops any other filter the field had.
        codeField.filters = arrayOf(InputFilter.LengthFilter(count))
    }

    /** The digits typed so far. */
    fun getCode(): String = codeField.text.toString()

    /**
     * Setting the text goes through the watcher too, so a code of full length calls
     * `processNextPressed`.
     */
    fun setText(code: String) = codeField.setText(code)

    /** Called when the code is complete. */
    protected open fun processNextPressed() {}
}
