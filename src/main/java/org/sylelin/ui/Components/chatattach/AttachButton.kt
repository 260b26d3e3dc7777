/*
 * An attach-menu tab that fills itself with one glass tab view and marks it selected when its own
 * id equals the shared selected id. Attaching to a window resyncs that state without animation.
 */
package org.sylelin.ui.Components.chatattach

import android.annotation.SuppressLint
import android.content.Context
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.glass.GlassTabView

@SuppressLint("ViewConstructor")
class AttachButton(host: AttachButtonsHost, context: Context, resourcesProvider: Theme.ResourcesProvider?) : AttachButtonBase(host, context) {
    private var currentId = 0
    init {
        setWillNotDraw(false)
        isFocusable = true
        
        glassTabView = GlassTabView.createAttachTab(context, resourcesProvider)
        addView(glassTabView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    fun updateCheckedState(animated: Boolean) {
        // selectedId is a Long read through the host, so the Int id is widened first; for example,
        // id 3 is checked only when selectedId is 3L.
        val checked = currentId.toLong() == selectedId
        glassTabView?.setSelected(checked, animated)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateCheckedState(false)
    }

    fun setTextAndIcon(id: Int, text: CharSequence?, tabAnimation: GlassTabView.TabAnimation?) {
        glassTabView?.setText(text)
        glassTabView?.setTabAnimation(tabAnimation)
        // Storing the id does not redraw the selection itself; the change shows on the next
        // updateCheckedState call or window attach.
        currentId = id
    }
}
