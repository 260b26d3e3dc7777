/*
 * A LocationActivity created with argument 3, whose permission check is disabled by override.
 */
package org.sylelin.ui.Components.sharedmedia

import org.sylelin.ui.LocationActivity

class PollAdapterMessageDelegateDidPressPollMediaFragmentClosure1x1 internal constructor() : LocationActivity(3) {
    override fun disablePermissionCheck(): Boolean = true
}
