/*
 * Builds one radio row per entry in SharedConfig.proxyList and checks the row whose address and
 * port match the saved enabled proxy. A tap writes that proxy into the "mainconfig" preferences
 * and moves the check to the tapped row.
 */
package org.sylelin.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.RadioCell

/**
 * The proxy list, opened from the proxy row of the chat list's options popup: the saved proxies, the
 * enabled one marked; a tap enables that one (the `proxy_enabled`/`proxy_ip` settings the popup reads).
 */
class ProxyListActivity() : BaseFragment() {

    override fun createView(context: Context): View {
        val root = createTitledScreen(context, LocaleController.getString(R.string.ProxySettings)) as FrameLayout
        val rows = LinearLayout(context)
        rows.orientation = LinearLayout.VERTICAL
        rows.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        root.addView(rows, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        val preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE)
        // A proxy is marked only when proxy_enabled is true and both the saved ip and the saved
        // port equal its own.
        fun enabled(proxy: SharedConfig.ProxyInfo) = preferences.getBoolean("proxy_enabled", false) &&
            preferences.getString("proxy_ip", "") == proxy.address && preferences.getInt("proxy_port", 0) == proxy.port
        // With an empty proxy list no rows are added and the screen shows only its title.
        val cells = SharedConfig.proxyList.mapIndexed { i, proxy ->
            RadioCell(context, resourceProvider).also { cell ->
                cell.setText("${proxy.address}:${proxy.port}", enabled(proxy), i < SharedConfig.proxyList.size - 1)
                rows.addView(cell)
            }
        }
        cells.forEachIndexed { i, cell ->
            cell.setOnClickListener {
                // Reads the list at click time by the index the cell was built with, which assumes
                // the list has not changed since then.
                val proxy = SharedConfig.proxyList[i]
                preferences.edit().putBoolean("proxy_enabled", true).putString("proxy_ip", proxy.address).putInt("proxy_port", proxy.port).apply()
                // Only the tapped cell stays checked, with animation.
                cells.forEachIndexed { j, other -> other.setChecked(j == i, true) }
            }
        }
        return root
    }
}
