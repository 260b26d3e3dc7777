package org.sylelin.modules

/**
 * Установка и удаление сплитов пакета; результат — [InstallOutcome].
 */
interface SplitPackageInstaller {
    fun installSplits(packageName: String, versionCode: String, splits: List<SplitApk>): InstallOutcome
    fun removeSplits(packageName: String, versionCode: String, names: List<String>): InstallOutcome
}
