package org.sylelin.ui.ActionBar

/** The tabs of mini-app sheets kept open in the background. */
open class BottomSheetTabs {
    /** What a web tab needs to be shown again. */
    open class WebTabData {
        @JvmField var title: String? = null
        @JvmField var url: String? = null
    }
}
