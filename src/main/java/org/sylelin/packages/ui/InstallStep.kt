package org.sylelin.packages.ui

/** Steps of the install flow. */
enum class InstallStep {
    /**
     * Declaration order lists warnings and failures before the kind slot and confirm.
     */
    UnofficialWarning, GateFailure, Failure, TofuMismatch, TofuRotated, KindSlot, Confirm,
}
