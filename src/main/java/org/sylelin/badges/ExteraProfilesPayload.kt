package org.sylelin.badges

/** Profile badges of the second badge source: an emoji document with its caption per profile. */
object ExteraProfilesPayload {

    /** One profile's badge: the custom emoji [documentId], an optional own [text], and whether it marks a developer. */
    class Entry(
        @JvmField val documentId: Long,
        @JvmField val text: String?,
        @JvmField val isDeveloper: Boolean,
    )
}
