/*
 * Pairs a split name with its APK file. Equality and hashing use both fields, and `File` equality
 * compares pathnames rather than file contents.
 */
package org.sylelin.modules

import java.io.File

/**
 * Один сплит для установки: его имя и APK-файл.
 */
data class SplitApk(val name: String, val apk: File) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplitApk) return false
        if (name != other.name) return false
        if (apk != other.apk) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + apk.hashCode()
        return result
    }

    override fun toString() = "SplitApk(name=$name, apk=$apk)"

}
