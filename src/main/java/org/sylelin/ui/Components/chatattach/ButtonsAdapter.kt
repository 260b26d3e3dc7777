/*
 * Feeds the attach sheet's row of layout buttons from the mutable buttons list, which owners fill
 * and then notify the adapter about. Each row is an AttachButton 80 dp by 48 dp with 4 dp side
 * margins. Binding wires its click to alert.onButtonClick with that entry's id.
 */
package org.sylelin.ui.Components.chatattach

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.RecyclerListView

/** The attach sheet's row of layout buttons (gallery, file, poll, ...); a tap switches the sheet's layout. */
class ButtonsAdapter(private val alert: ChatAttachAlert) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    /** One button: the layout id it opens and its label. */
    class Button(@JvmField val id: Int, @JvmField val text: CharSequence)

    @JvmField val buttons = ArrayList<Button>()

    /**
     * Every row can be selected.
     */
    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true
    override fun getItemCount(): Int = buttons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val button = AttachButton(alert, parent.context, alert.attachResourcesProvider)
        button.layoutParams = RecyclerView.LayoutParams(AndroidUtilities.dp(80f), AndroidUtilities.dp(48f)).also {
            it.marginStart = AndroidUtilities.dp(4f)
            it.marginEnd = AndroidUtilities.dp(4f)
        }
        return RecyclerListView.Holder(button)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = buttons[position]
        val button = holder.itemView as AttachButton
        button.setTextAndIcon(item.id, item.text, null)
        // A recycled view is reset to unchecked and gets a fresh listener, so it never keeps the
        // previous entry's state or id.
        button.updateCheckedState(false)
        button.setOnClickListener { alert.onButtonClick(item.id) }
    }
}
