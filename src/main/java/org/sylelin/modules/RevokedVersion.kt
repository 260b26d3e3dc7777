/*
 * Names a revoked module build by module id, version and ABI. `equals` and `hashCode` compare all
 * three strings exactly.
 */
package org.sylelin.modules

/**
 * Отозванная сборка модуля. [abi] `"*"` означает «любая архитектура».
 */
class RevokedVersion(val moduleId: String, val version: String, val abi: String) {
    /**
     * Versions match only as exact strings, so "1.2" does not cover "1.2.0". A stored ABI of "*"
     * matches any ABI: ("chat", "1.2", "*") covers ("chat", "1.2", "x86_64"), yet it is not equal
     * to the entry ("chat", "1.2", "x86_64").
     */
    fun covers(moduleId: String, version: String, abi: String): Boolean =
        this.moduleId == moduleId && this.version == version && (this.abi == abi || this.abi == "*")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RevokedVersion) return false
        if (moduleId != other.moduleId) return false
        if (version != other.version) return false
        if (abi != other.abi) return false
        return true
    }

    override fun hashCode(): Int {
        var result = moduleId.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + abi.hashCode()
        return result
    }

    override fun toString() = "RevokedVersion(moduleId=$moduleId, version=$version, abi=$abi)"

    companion object
}
