package org.sylelin.ui.Cells

import android.content.Context
import android.widget.CheckBox

/** The box a buyer ticks to accept a recurring charge on the payment form. */
class RecurrentPaymentsAcceptCell(context: Context) : CheckBox(context)
