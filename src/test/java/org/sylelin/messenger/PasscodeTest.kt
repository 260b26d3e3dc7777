/*
 * Sets a passcode, simulates a cold start and checks the lock-screen decision.
 * AndroidUtilities.needShowPasscode stays true after a wrong code and turns false only after
 * checkPasscode accepts the right one.
 */
package org.sylelin.messenger

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasscodeTest {

    /** SharedConfig as the next start reads it. */
    private fun restart() {
        // Clears the private loaded flag and the in-memory lock state, so loadConfig reads the
        // saved values again as the next start would.
        SharedConfig::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(SharedConfig, false)
        SharedConfig.appLocked = false
        SharedConfig.passcodeHash = ""
        SharedConfig.loadConfig()
    }

    @Test
    fun passcodeLocksTheNextStartAndOnlyTheRightCodeOpens() {
        try {
            SharedConfig.setPasscode("2468")
            assertTrue(SharedConfig.passcodeHash.startsWith("heli-pbkdf2-v1:sha256:"))
            restart()
            assertTrue(AndroidUtilities.needShowPasscode(false))
            assertFalse(SharedConfig.checkPasscode("1357"))
            assertTrue(AndroidUtilities.needShowPasscode(false))
            assertTrue(SharedConfig.checkPasscode("2468"))
            assertFalse(AndroidUtilities.needShowPasscode(false))
        } finally {
            // An empty passcode removes the lock, so later tests don't start locked.
            SharedConfig.setPasscode("")
        }
    }
}
