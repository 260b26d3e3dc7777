package org.sylelin.ui.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.ui.ActionBar.Theme

/**
 * One row of a [UniversalAdapter]: its kind ([viewType]) and the data the row's cell shows. Made by
 * the `as...` factories.
 */
class UItem(@JvmField val viewType: Int) {
    @JvmField var id: Int = 0
    @JvmField var text: CharSequence? = null
    @JvmField var textValue: CharSequence? = null
    @JvmField var subtext: CharSequence? = null
    @JvmField var iconResId: Int = 0
    @JvmField var icon: Drawable? = null
    @JvmField var checked: Boolean = false
    @JvmField var enabled: Boolean = true
    @JvmField var collapsed: Boolean = false
    @JvmField var red: Boolean = false
    @JvmField var accent: Boolean = false
    @JvmField var keepIconColors: Boolean = false
    @JvmField var view: View? = null
    @JvmField var texts: Array<String>? = null
    @JvmField var intValue: Int = 0
    @JvmField var intCallback: ((Int?) -> Unit)? = null
    @JvmField var `object`: Any? = null
    /** Runs on the row's cell each time it is bound. */
    @JvmField var bind: ((View) -> Unit)? = null
    /** Replaces the list's click handling for this row. */
    @JvmField var clickCallback: View.OnClickListener? = null

    fun setChecked(value: Boolean): UItem = apply { checked = value }
    fun setEnabled(value: Boolean): UItem = apply { enabled = value }
    fun setCollapsed(value: Boolean): UItem = apply { collapsed = value }
    fun setClickCallback(value: View.OnClickListener?): UItem = apply { clickCallback = value }
    fun red(): UItem = apply { red = true }
    fun accent(): UItem = apply { accent = true }
    fun keepIconColors(): UItem = apply { keepIconColors = true }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_SHADOW = 1
        const val VIEW_TYPE_CUSTOM_SHADOW = 2
        const val VIEW_TYPE_CUSTOM = 3
        const val VIEW_TYPE_BUTTON = 4
        const val VIEW_TYPE_SWITCH = 5
        const val VIEW_TYPE_ROUND_CHECKBOX = 6
        const val VIEW_TYPE_EXPANDABLE_SWITCH = 7
        const val VIEW_TYPE_SLIDE = 8

        @JvmStatic fun asHeader(text: CharSequence?): UItem = asHeader(0, text)
        @JvmStatic fun asHeader(id: Int, text: CharSequence?): UItem = UItem(VIEW_TYPE_HEADER).apply { this.id = id; this.text = text }

        @JvmStatic fun asShadow(text: CharSequence?): UItem = asShadow(0, text)
        @JvmStatic fun asShadow(id: Int, text: CharSequence?): UItem = UItem(VIEW_TYPE_SHADOW).apply { this.id = id; this.text = text }

        @JvmStatic fun asCustomShadow(view: View?): UItem = UItem(VIEW_TYPE_CUSTOM_SHADOW).apply { this.view = view }

        @JvmStatic fun asCustom(id: Int, view: View?): UItem = UItem(VIEW_TYPE_CUSTOM).apply { this.id = id; this.view = view }

        @JvmStatic fun asButton(id: Int, text: CharSequence?): UItem = UItem(VIEW_TYPE_BUTTON).apply { this.id = id; this.text = text }

        @JvmStatic fun asButton(id: Int, text: CharSequence?, value: CharSequence?): UItem = asButton(id, text).apply { textValue = value }

        @JvmStatic fun asButton(id: Int, iconResId: Int, text: CharSequence?): UItem = asButton(id, text).apply { this.iconResId = iconResId }

        @JvmStatic fun asButton(id: Int, iconResId: Int, text: CharSequence?, value: CharSequence?): UItem =
            asButton(id, iconResId, text).apply { textValue = value }

        @JvmStatic fun asButton(id: Int, icon: Drawable?, text: CharSequence?): UItem = asButton(id, text).apply { this.icon = icon }

        @JvmStatic fun asSwitchNoIcon(id: Int, text: CharSequence?): UItem = UItem(VIEW_TYPE_SWITCH).apply { this.id = id; this.text = text }

        @JvmStatic fun asRoundCheckbox(id: Int, text: CharSequence?): UItem = UItem(VIEW_TYPE_ROUND_CHECKBOX).apply { this.id = id; this.text = text }

        @JvmStatic fun asExpandableSwitch(id: Int, text: CharSequence?, summary: CharSequence?): UItem =
            UItem(VIEW_TYPE_EXPANDABLE_SWITCH).apply { this.id = id; this.text = text; textValue = summary }

        /** A row of choices, one selected; [callback] gets the index a tap picks. */
        @JvmStatic fun asSlideView(choices: Array<String>, selected: Int, callback: (Int?) -> Unit): UItem =
            UItem(VIEW_TYPE_SLIDE).apply { texts = choices; intValue = selected; intCallback = callback }
    }

    /**
     * Makes and binds the cells of one custom row kind; a factory registers itself once with
     * [setup], which gives it its own view type.
     */
    abstract class UItemFactory {
        @JvmField var viewType: Int = 0

        abstract fun createView(context: Context?, list: RecyclerListView?, currentAccount: Int, classGuid: Int, resourcesProvider: Theme.ResourcesProvider?): View?
        open fun bindView(view: View, item: UItem?, divider: Boolean, adapter: UniversalAdapter?, listView: UniversalRecyclerView?) {}
        open fun equals(a: UItem, b: UItem): Boolean = a.id == b.id
        open fun contentsEquals(a: UItem, b: UItem): Boolean = equals(a, b)
        open fun isClickable(): Boolean = true

        companion object {
            private const val FIRST_VIEW_TYPE = 100
            private val factories = HashMap<Class<*>, UItemFactory>()

            /** Registers [factory] under the next free view type; a second factory of one class is ignored. */
            @JvmStatic
            fun setup(factory: UItemFactory) {
                synchronized(factories) {
                    if (factories.containsKey(factory.javaClass)) return
                    factory.viewType = FIRST_VIEW_TYPE + factories.size
                    factories[factory.javaClass] = factory
                }
            }
        }
    }
}
