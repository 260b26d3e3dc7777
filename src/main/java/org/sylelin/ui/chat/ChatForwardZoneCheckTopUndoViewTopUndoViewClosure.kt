/*
 * An undo bar for the chat forward zone. It sends URL taps to the zone's host, and before each
 * show it moves itself down by the call panel's height while the host's fragment context view is
 * showing a call.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.text.style.CharacterStyle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.UndoView

class ChatForwardZoneCheckTopUndoViewTopUndoViewClosure(
    context: Context,
    private val zone: ChatForwardZone,
    fragment: BaseFragment,
    delegate: ThemeDelegate?
) : UndoView(context, fragment, true, delegate) {
    override fun didPressUrl(span: CharacterStyle) {
        // The host receives the span with false and null for its other arguments; this class
        // handles no link itself.
        zone.host.didPressMessageUrl(span, false, null, null)
    }

    override fun showWithAction(
        did: Long,
        action: Int,
        infoObject: Any?,
        infoObject2: Any?,
        end: Runnable?,
        destruction: Runnable?
    ) {
        // Desplaza el aviso por debajo del panel de llamada si está visible
        val fragmentContextView: FragmentContextView? = zone.host.getFragmentContextView()
        // The panel's style height goes through dp before use, so a style height of 36 gives
        // dp(36f) pixels. The offset is 0 when there is no context view or no visible call, which
        // also clears an offset left from an earlier show.
        setAdditionalTranslationY(
            if (fragmentContextView != null && fragmentContextView.isCallTypeVisible)
                AndroidUtilities.dp(fragmentContextView.styleHeight.toFloat()).toFloat()
            else 0f
        )

        // The offset is set before delegating, so it is already in place when the base class shows
        // the bar.
        super.showWithAction(did, action, infoObject, infoObject2, end, destruction)
    }
}
