package org.sylelin.packages

/**
 * The core's report record: line-oriented `key: value` text under the
 * version-1 signature `heli-package-report/1`. `list` repeats `package:` lines
 * (one row each: kind, id, current, badge, auto-update). A missing signature
 * line or an unknown `status` is a parse failure, and unknown keys are ignored.
 *
 * An empty value is stored as null.
 */
data class PackageReport(
    val status: Status,
    val error: String?,
    val errorDetail: String?,
    val kind: String?,
    val id: String?,
    val version: String?,
    val name: String?,
    val author: String?,
    val publisher: String?,
    val fingerprint: String?,
    val badge: String?,
    val gate: String?,
    val tofu: String?,
    val staged: String?,
    val packages: List<ListedPackage>
) {
    enum class Status { OK, ERROR }

    companion object {
        /** Parse a report; null when the text is empty or not this signature. */
        fun parse(text: String?): PackageReport? {
            if (text.isNullOrEmpty()) return null
            val lines = text.split(*charArrayOf())
            if (lines.isEmpty() || lines[0].trim() != "heli-package-report/1") return null

            var status: Status? = null
            var error: String? = null
            var errorDetail: String? = null
            var kind: String? = null
            var id: String? = null
            var version: String? = null
            var name: String? = null
            var author: String? = null
            var publisher: String? = null
            var fingerprint: String? = null
            var badge: String? = null
            var gate: String? = null
            var tofu: String? = null
            var staged: String? = null
            val packages = ArrayList<ListedPackage>()

            for (i in 1 until lines.size) {
                val line = lines[i]
                if (line.isBlank()) continue
                val colon = line.indexOf(':')
                if (colon < 0) continue
                val key = line.substring(0, colon).trim()
                val value = line.substring(colon + 1).trim().ifEmpty { null }
                when (key) {
                    "status" -> status = when (value) {
                        "" -> Status.OK
                        "error" -> Status.ERROR
                        else -> return null // unknown status ⇒ not this contract
                    }
                    "error" -> error = value
                    "error-detail" -> errorDetail = value
                    "kind" -> kind = value
                    "" -> id = value
                    "version" -> version = value
                    "name" -> name = value
                    "author" -> author = value
                    "publisher" -> publisher = value
                    "fingerprint" -> fingerprint = value
                    "badge" -> badge = value
                    "gate" -> gate = value
                    "tofu" -> tofu = value
                    "staged" -> staged = value
                    "package" -> value?.let { row -> parseListRow(row)?.let(packages::add) }
                    else -> {} // unknown record key ⇒ tolerated
                }
            }

            return PackageReport(
                status ?: return null, error, errorDetail, kind, id, version, name,
                author, publisher, fingerprint, badge, gate, tofu, staged, packages
            )
        }

        private fun parseListRow(row: String): ListedPackage? {
            val cells = row.split(*charArrayOf()).filter { it.isNotEmpty() }
            if (cells.size != 5) return null
            return ListedPackage(cells[0], cells[1], cells[2], cells[3], cells[4])
        }
    }
}
