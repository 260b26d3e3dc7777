/*
 * Checks that UserConfig keeps the signed-in user for a freshly built instance, and that clearing
 * account 0 leaves SharedConfig's app-wide proxy list in the shared preferences.
 */
package org.sylelin.messenger

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.tgnet.TLRPC

@RunWith(RobolectricTestRunner::class)
class UserConfigTest {

    /**
     * Builds a new UserConfig through the private constructor, skipping getInstance's cached
     * instance, so its values come only from what was saved.
     */
    private fun reloaded(account: Int): UserConfig {
        val ctor = UserConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType)
        ctor.isAccessible = true
        return ctor.newInstance(account)
    }

    @Test
    fun keepsClientUserAcrossSaveAndReload() {
        val config = UserConfig.getInstance(2)
        assertFalse(config.isClientActivated)
        config.setCurrentUser(TLRPC.TL_user().apply { id = 777; first_name = "Ann"; self = true; premium = true })
        config.loginTime = 1234
        config.saveConfig(false)

        val again = reloaded(2)
        assertTrue(again.isClientActivated)
        assertEquals(777L, again.clientUserId)
        assertEquals("Ann", again.currentUser?.first_name)
        assertTrue(again.isPremium)
        assertEquals(1234, again.loginTime)
        // Account 3 was never saved, so its fresh instance is not activated.
        assertFalse(reloaded(3).isClientActivated)
        // Signed out again: the next app start would otherwise select this account.
        config.clearConfig()
    }

    @Test
    fun signingOutTheFirstAccountKeepsTheAppWideSettings() {
        SharedConfig.loadConfig()
        // saveConfig stores the list under proxy_list in the userconfing preferences, which are
        // read back below after account 0 is cleared.
        SharedConfig.proxyList.add(SharedConfig.ProxyInfo("proxy.example", 1080, "", "", ""))
        SharedConfig.saveConfig()
        UserConfig.getInstance(0).clearConfig()
        val prefs = ApplicationLoader.applicationContextOrNull()!!.getSharedPreferences("userconfing", Context.MODE_PRIVATE)
        assertTrue(prefs.getString("proxy_list", "")!!.startsWith("proxy.example"))
        // Empties the list and saves it again, so the entry doesn't reach later tests.
        SharedConfig.proxyList.clear()
        SharedConfig.saveConfig()
    }
}
