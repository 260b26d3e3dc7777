/*
 * A base frame layout for attach buttons that implements the host contract by delegation, so a
 * button's reads and writes of selection, enabled attachment kinds and editing state land on one
 * shared host object. Nothing is stored locally, so buttons built on the same host see each
 * other's changes at once, such as a new selectedId. Subclasses create glassTabView and decide
 * what it shows.
 */
package org.sylelin.ui.Components.chatattach

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.glass.GlassTabView

// Every host property and call is forwarded to the wrapped host.
abstract class AttachButtonBase(
    protected val host: AttachButtonsHost,
    context: Context
) : FrameLayout(context), AttachButtonsHost {

    /**
     * This is null until a subclass creates it, so uses go through safe calls; AttachButton sets
     * it during init.
     */
    var glassTabView: GlassTabView? = null

    override val attachAlert: ChatAttachAlert?
        get() = host.attachAlert

    override var sheetBaseFragment: BaseFragment?
        get() = host.sheetBaseFragment
        set(value) {
            host.sheetBaseFragment = value
        }

    override val currentAccount: Int
        get() = host.currentAccount

    /**
     * Setting this from any button changes the host's value, which each button's
     * updateCheckedState compares against its own id.
     */
    override var selectedId: Long
        get() = host.selectedId
        set(value) {
            host.selectedId = value
        }

    override var pollsEnabled: Boolean
        get() = host.pollsEnabled
        set(value) {
            host.pollsEnabled = value
        }

    override var todoEnabled: Boolean
        get() = host.todoEnabled
        set(value) {
            host.todoEnabled = value
        }

    override var pollAllowedLayouts: Int
        get() = host.pollAllowedLayouts
        set(value) {
            host.pollAllowedLayouts = value
        }

    override var plainTextEnabled: Boolean
        get() = host.plainTextEnabled
        set(value) {
            host.plainTextEnabled = value
        }

    override var photosEnabled: Boolean
        get() = host.photosEnabled
        set(value) {
            host.photosEnabled = value
        }

    override var videosEnabled: Boolean
        get() = host.videosEnabled
        set(value) {
            host.videosEnabled = value
        }

    override fun isPollAttach(): Boolean = host.isPollAttach()

    /**
     * Poll attach state is exposed as a getter and setter function pair rather than a property,
     * and is passed on to the host the same way.
     */
    override fun setPollAttach(value: Boolean) {
        host.setPollAttach(value)
    }

    override var sheetEditingMessageObject: MessageObject?
        get() = host.sheetEditingMessageObject
        set(value) {
            host.sheetEditingMessageObject = value
        }

    override var editType: Int
        get() = host.editType
        set(value) {
            host.editType = value
        }

    override var sheetAllowEnterCaption: Boolean
        get() = host.sheetAllowEnterCaption
        set(value) {
            host.sheetAllowEnterCaption = value
        }

    override fun applyAttachButtonColors(parent: View?) {
        host.applyAttachButtonColors(parent)
    }
}
