/*
 * Builds the settings screen as a gray vertical column of white tappable rows, each opening
 * another screen, a dialog or the logout, and holds the gradient tile drawable that icon cells set
 * colours on. createView sets up the action bar, adds the rows in a fixed order, stores the column
 * as the fragment's view and only then hands the fragment to the plugin UI rules. The passcode row
 * opens a numeric dialog whose Save stores the typed text. The passkeys row sends a server request
 * and presents the returned list on the UI thread.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextCell

/** The messenger's settings screen (rows: the Heli settings hub, chat settings with the themes, passcode, passkeys, log out); the Heli pages use its icon tile. */
open class SettingsActivity : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.Settings))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        // The back arrow arrives as item id -1; that id finishes the fragment and every other id
        // is ignored.
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // The column is gray and each row white, so the area below the last row stays gray.
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        val heli = TextCell(context)
        heli.setText(LocaleController.getString(R.string.HeliSettings), false)
        heli.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        heli.setOnClickListener { presentFragment(HeliSettingsActivity()) }
        root.addView(heli)
        val themes = TextCell(context)
        themes.setText(LocaleController.getString(R.string.ChatSettings), false)
        themes.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        themes.setOnClickListener { presentFragment(ThemeActivity(ThemeActivity.THEME_TYPE_BASIC)) }
        root.addView(themes)
        val passcode = TextCell(context)
        passcode.setText(LocaleController.getString(R.string.PasscodeLock), false)
        passcode.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        passcode.setOnClickListener { askPasscode(context) }
        root.addView(passcode)
        val passkeys = TextCell(context)
        passkeys.setText(LocaleController.getString(R.string.Passkeys), false)
        passkeys.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        passkeys.setOnClickListener { openPasskeys() }
        root.addView(passkeys)
        val logout = TextCell(context)
        logout.setText(LocaleController.getString(R.string.LogOut), false)
        // Text and icon both use the red text key, unlike the other rows, which keep the cell's
        // own colours.
        logout.setColors(Theme.key_text_RedRegular, Theme.key_text_RedRegular)
        logout.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        // The tap logs out directly; no confirmation is shown first.
        logout.setOnClickListener { messagesController.performLogout(1) }
        root.addView(logout)
        // Set before applyScreen runs, so the fragment already holds its view when the plugin
        // rules receive it.
        fragmentView = root
        // Plugins' UI rules for the settings screen's action bar (screen "settings").
        org.sylelin.lua.UiModify.applyScreen(this)
        return root
    }

    /** Asks for a new app passcode (an empty one removes it); the next start asks for it. */
    private fun askPasscode(context: Context) {
        val input = android.widget.EditText(context)
        // The number class with the password variation gives a digits-only keyboard and masks the
        // typed digits.
        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The field is read only when Save is pressed; closing the dialog any other way leaves the
        // stored passcode unchanged.
        showDialog(org.sylelin.ui.ActionBar.AlertDialog.Builder(context, resourceProvider)
            .setTitle(LocaleController.getString(R.string.PasscodeLock))
            .setView(input)
            .setPositiveButton(LocaleController.getString(R.string.Save)) { _, _ -> org.sylelin.messenger.SharedConfig.setPasscode(input.text.toString()) }
            .create())
    }

    /** Asks the server for the account's passkeys and shows them. */
    private fun openPasskeys() {
        // The response is cast to the passkeys type; anything else, a failed request included,
        // ends the callback with no screen shown. Presenting is posted to the UI thread because a
        // fragment change must happen there.
        org.sylelin.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(org.sylelin.tgnet.tl.TL_account.getPasskeys()) { response, _ ->
            val list = (response as? org.sylelin.tgnet.tl.TL_account.passkeys)?.passkeys ?: return@sendRequest
            org.sylelin.messenger.AndroidUtilities.runOnUIThread { presentFragment(PasskeysActivity(list)) }
        }
    }

    /**
     * Only a namespace for Background; it holds no state of its own.
     */
    class SettingCell {
        /** The rounded square behind a settings icon, filled with a top-to-bottom gradient. */
        class Background : Drawable() {
            /**
             * Anti-aliasing keeps the rounded corners smooth.
             */
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            private val rect = RectF()
            /**
             * Gradient end colours as ARGB ints; both stay 0 until setColor is called, so the tile
             * draws fully transparent before then.
             */
            private var top = 0
            private var bottom = 0

            /**
             * Stores both colours and asks for a redraw; the gradient is rebuilt in draw, so
             * nothing else needs updating.
             */
            fun setColor(top: Int, bottom: Int) {
                this.top = top
                this.bottom = bottom
                invalidateSelf()
            }

            override fun draw(canvas: Canvas) {
                rect.set(bounds)
                // A new vertical shader is made on every draw from the current bounds, so a
                // resized tile still spans the whole gradient: for bounds 0..100 the top colour
                // sits at y 0 and the bottom colour at y 100, and CLAMP keeps the end colours past
                // them.
                paint.shader = LinearGradient(0f, rect.top, 0f, rect.bottom, top, bottom, Shader.TileMode.CLAMP)
                // The corner radius is 30% of the width: a 40 px wide tile gets 12 px corners, so
                // the shape looks the same at any size.
                val r = rect.width() * 0.3f
                canvas.drawRoundRect(rect, r, r, paint)
            }

            /**
             * Alpha and colour filter only change the paint and take effect on the next draw;
             * neither calls invalidateSelf.
             */
            override fun setAlpha(alpha: Int) {
                paint.alpha = alpha
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {
                paint.colorFilter = colorFilter
            }

            /**
             * Always TRANSLUCENT, because the rounded corners leave transparent pixels whatever
             * the colours are.
             */
            @Deprecated("Deprecated in Java")
            override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        }
    }
}
