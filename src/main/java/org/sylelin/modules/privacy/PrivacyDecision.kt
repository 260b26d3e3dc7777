/*
 * Result of decideRequest: an action plus an optional transform, fake response, read target and
 * two flags, with null or false defaults.
 */
package org.sylelin.modules.privacy

import org.sylelin.tgnet.TLObject

class PrivacyDecision(
    @JvmField val action: PrivacyAction,
    @JvmField val transform: TLObject? = null,
    @JvmField val fakeResponse: TLObject? = null,
    @JvmField val markRead: PrivacyReadTarget? = null,
    @JvmField val goOfflineAfterSend: Boolean = false,
    @JvmField val storyAlert: Boolean = false,
)
