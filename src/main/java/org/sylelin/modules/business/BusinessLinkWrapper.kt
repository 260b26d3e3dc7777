/*
 * Wraps a business chat link so that two wrappers compare by content rather than by identity: view
 * count, link string, title, message and entities taken position by position.
 */
package org.sylelin.modules.business

import java.util.ArrayList

import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account

class BusinessLinkWrapper(lValue: TL_account.TL_businessChatLink) {
    
    @JvmField
    val link: TL_account.TL_businessChatLink

    init {
        link = lValue
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BusinessLinkWrapper) return false
        // Entities count in equality but are left out of hashCode; equal wrappers still get equal
        // hashes.
        return link.views == other.link.views &&
                link.link == other.link.link &&
                link.title == other.link.title &&
                link.message == other.link.message &&
                entitiesEquals(link.entities, other.link.entities)
    }

    override fun hashCode(): Int {
        // Example: views 5 with null link, title and message gives 5, then 155, 4805 and finally
        // 148955.
        var result = link.views
        result = 31 * result + (link.link?.hashCode() ?: 0)
        result = 31 * result + (link.title?.hashCode() ?: 0)
        result = 31 * result + (link.message?.hashCode() ?: 0)
        return result
    }

    /**
     * The same reference, including both null, is equal; one null or a size mismatch is not; order
     * matters.
     */
    private fun entitiesEquals(
        entities: ArrayList<out TLRPC.MessageEntity?>?,
        otherEntities: ArrayList<out TLRPC.MessageEntity?>?
    ): Boolean {
        if (entities === otherEntities) return true
        if (entities == null || otherEntities == null) return false
        if (entities.size != otherEntities.size) return false
        for (i in entities.indices) {
            if (entities[i] != otherEntities[i]) {
                return false
            }
        }
        return true
    }
}
