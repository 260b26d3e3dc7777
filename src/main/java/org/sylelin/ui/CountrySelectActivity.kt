/*
 * Declares the country picker screen and its plain mutable country record, whose fields all start
 * null.
 */
package org.sylelin.ui

import org.sylelin.ui.ActionBar.BaseFragment

/** The country picker. */
class CountrySelectActivity : BaseFragment() {

    /** One country: its name, calling code and two-letter code. */
    class Country {
        @JvmField var name: String? = null
        @JvmField var code: String? = null
        @JvmField var shortname: String? = null
    }
}
